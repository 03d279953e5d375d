#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aar: their classes
# into target/aar-classes (for kotlinc) and target/classes, their resources beside them. Then Debian's aapt links the app's resources
# with theirs against the framework into one id table: R.java for com.nortaro.tvhd and every other
# package into target/generated-sources/r, the resources apk into target/resources.ap_, and
# Robolectric's test_config.properties that points at it.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
rm -rf "$t/aar-res" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/aar-classes" "$t/classes/com/android/tools" "$t/generated-sources/r"

res=(-S src/main/res)
packages=(com.nortaro.ontz ru.welsavia.channelone.tv1player ru.valvoro.ctc_android_adsdk)
for aar in "$t"/aar/*.aar; do
    dir=$t/aar-res/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || [ $? -eq 11 ]
    if [ -f "$dir/classes.jar" ]; then
        unzip -qqo "$dir/classes.jar" -d "$t/aar-classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt 10 reads an id as <item type="id">, not as the newer <id> tag
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

cp -r "$t/aar-classes/." "$t/classes"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --custom-package com.nortaro.tvhd \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$t/resources.ap_"

cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
EOF
