#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs were copied to target/aar/main (the app's) and
# target/aar/test (all, Robolectric's included). It unpacks their classes onto the class path and
# builds R (for the app and each library package) and the resource apk with the assets, which
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar/x" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" "$t/generated-sources/r"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
res=() packages=()
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    if [ -e "$t/aar/main/$name.aar" ]; then
        out=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A "$t/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
