#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aar, puts their classes into target/classes, and makes R.java and target/resources.ap_ with Debian's aapt
# (the app's res first, then each AAR's res), then pins the anim type as build/SwapTypeIds.java says.
set -euo pipefail
T=target
rm -rf "$T/aar-x" "$T/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/r"
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "$T/aar-x/$n"
  unzip -qo "$a" -d "$T/aar-x/$n"
done
for j in "$T"/aar-x/*/classes.jar "$T"/aar-x/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'
done
# Libraries before what they depend on: the first -S wins.
order="design appcompat-v7 cardview-v7 recyclerview-v7 transition coordinatorlayout percent support-compat"
dirs=() pkgs=()
add() {
  local d=$1
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ] || return 0
  dirs+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
for o in $order; do add "$T/aar-x/com.android.support.$o"; done
for d in "$T"/aar-x/*; do
  case " $order " in *" ${d##*/com.android.support.} "*) continue ;; esac
  add "$d"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/r" \
  -A src/main/assets -S src/main/res "${dirs[@]}" --extra-packages "$extra"
if [ -f build/SwapTypeIds.java ]; then
  java build/SwapTypeIds.java "$T/resources.ap_" "$T/r"
fi
