#!/usr/bin/env bash
# Compiles the app's and the AARs' resources with aapt, makes R for every package that needs it,
# and unpacks each AAR's classes into the class path. Usage: tools/aapt.sh <build dir>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
aars=$out/aar
mkdir -p "$aars" "$out/classes/com/android/tools" "$out/generated-sources/aapt"
res_args=()
packages=com.zenletia.sdk.base.http
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
        # aapt v1 reads only the long form of an id item
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/aapt" --extra-packages "$packages" -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.google.game
PROPS
