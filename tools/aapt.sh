#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks each AAR's classes into target/classes (Maven puts no
# AAR on a class path), then compiles the app's and the AARs' resources with Debian's aapt into the
# R classes ($2) and target/app.apk, the resource APK that Robolectric loads.
# Usage: tools/aapt.sh <AARs, ':'-joined> <R source dir>
set -euo pipefail
aars=$1
rdir=$2
work=target/aar
rm -rf "$work"
mkdir -p "$work" target/classes "$rdir"
res_args=()
packages=()
IFS=':' read -ra list <<< "$aars"
for aar in "${list[@]}"; do
    [ -f "$aar" ] || continue
    dir="$work/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf target/classes/META-INF
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -J "$rdir" -F target/app.apk \
    --extra-packages "$extra"
