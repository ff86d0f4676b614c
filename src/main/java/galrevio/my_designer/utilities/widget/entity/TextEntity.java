package galrevio.my_designer.utilities.widget.entity;

/**
 * A text layer of a design. YourDesignsModel only holds references to it (front and back); no
 * caller reads anything from it.
 */
public class TextEntity {
}
