#!/bin/bash
# Makes R (the app's and each library's with resources) and the resource package Robolectric loads, with Debian's aapt.
set -e
cd "$(dirname "$0")"
root=..
libs=../android-libs/target/aar
out=target
mkdir -p $out/generated-sources/r $out/android
args=() pkgs=()
for d in "$libs"/*/; do
  case "$(basename "$d")" in androidx.test.*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d $root/src/main/assets ] && args=(-A $root/src/main/assets "${args[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M $root/src/main/AndroidManifest.xml -S $root/src/main/res "${args[@]}" \
  --extra-packages "$extra" -J $out/generated-sources/r -F $out/android/resources.ap_
cp $root/src/main/AndroidManifest.xml $out/android/AndroidManifest.xml
