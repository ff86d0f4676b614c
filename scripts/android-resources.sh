#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class paths, and runs Debian's aapt
# to make R (for the app and, with the same ids, for each library package) and the resource APK
# that Robolectric loads. Called by Maven in generate-sources with the build directory.
set -euo pipefail
out="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
res_args=(-S "$root/src/main/res")
packages=()
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
for kind in main test; do
  [ "$kind" = main ] && dest="$out/classes" || dest="$out/test-classes"
  for aar in "$out/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    [ "$kind" = main ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      packages+=("$package")
      case "$package" in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    fi
  done
done
extra=""
[ ${#packages[@]} -gt 0 ] && extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  -A "$root/src/main/assets" -J "$out/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=galrevio.my_designer
PROPS
