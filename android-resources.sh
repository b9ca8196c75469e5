#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied into
# target/aars on the class paths, and has Debian's aapt make R for the app and for each library
# package that has resources, from src/main/res and the AARs' res folders.
set -euo pipefail
cd "$(dirname "$0")"
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # aar, class folder
  local work; work=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$work" 2>/dev/null || true
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || true
  done
  rm -rf "$work"
}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
rm -rf "$target/aars/res"; mkdir -p "$target/aars/res"
res_args=()
packages=()
for aar in "$target"/aars/main/*.aar; do
  unpack_classes "$aar" "$target/classes"
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$target/aars/res/$name" 2>/dev/null || true
  if [ -d "$target/aars/res/$name/res" ]; then
    res_args+=(-S "$target/aars/res/$name/res")
  fi
  if [ -s "$target/aars/res/$name/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$target/aars/res/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$aar" ] && unpack_classes "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
