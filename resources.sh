#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class folders, resources for aapt) and runs aapt
# once over the app's and the AARs' resources: R classes for every package and the resource table
# Robolectric loads. Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
framework=$2
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/aapt"
mkdir -p "$unpacked" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/aapt"

resources=(-S "$base/src/main/res")
packages="com.dravator.zxing:net.dravator.xycloud.dravator_xycloud:com.galvovex.ali_phone_auth:com.getui.getuiflut"
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  classes=$target/classes
  case $aar in */aar/test/*) classes=$target/aar-test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  case $aar in */aar/test/*) continue ;; esac
  if [ -d "$dir/res" ]; then
    # This aapt rejects <id name=".."/> in values: write it as an id item.
    find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${resources[@]}" -J "$target/generated-sources/aapt" --extra-packages "$packages" \
  -F "$target/resources.ap_"
