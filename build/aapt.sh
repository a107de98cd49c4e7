#!/usr/bin/env bash
# Puts the support library AARs' classes on the class paths and makes R and the resource apk
# with Debian's aapt. Run by Maven in generate-sources: aapt.sh <aar dir> <R source dir>
set -euo pipefail
aar=$1 gen=$2
top=$(cd "$(dirname "$0")/.." && pwd)
target=$top/target
mkdir -p "$gen" "$target/classes" "$target/test-classes"
res=() packages=()
for kind in main test; do
    out=$target/classes
    [ $kind = test ] && out=$target/test-classes
    for f in "$aar/$kind"/*.aar; do
        [ -e "$f" ] || continue
        d=$aar/unpacked/$(basename "$f" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
        fi
        if [ $kind = main ] && [ -s "$d/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_"
