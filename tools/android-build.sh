#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Puts the classes of the AARs that
# maven-dependency-plugin copied to target/aars on the class path (main AARs into
# target/classes, test AARs into target/test-classes), then makes R for the app and
# every AAR package, and the resource apk that Robolectric reads, with Debian's aapt.
#   $1: the build directory (target)   $2: framework-res.apk to compile against
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1: folder of AARs, $2: where their classes go
  local aar name
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$work/$name"
    for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
      [ -e "$jar" ] || continue
      # support-v4's classes.jar holds only META-INF (unzip exits 11 on it)
      unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
    done
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=()
packages=()
for dir in "$work"/*/; do
  case "$dir" in *androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/app.apk"
