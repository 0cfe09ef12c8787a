#!/usr/bin/env bash
# Android resource build for Maven (called by exec-maven-plugin in generate-sources, with target/ as $1).
# - unpacks each AAR that Maven copied to target/aar and puts its classes.jar on the class path (its classes go to target/classes),
# - rewrites the AARs' res/ into the older syntax that Debian's aapt reads (see README),
# - runs aapt once over the app's res and every AAR's res: R.java with final ids for the app's
#   package and each library package, and the resource package target/resources.ap_ (with src/main/assets),
# - writes com/android/tools/test_config.properties, which tells Robolectric where these are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/src
work=$target/aar-res
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$gen"

packages=()
resdirs=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aar/$name
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$aar/classes"
    python3 "$root/tools/jetify.py" "$aar/classes"
    cp -r "$aar/classes/." "$target/classes/"
  fi
  for jar in "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$work/$name"
    resdirs+=(-S "$work/$name")
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# The rewrites: <id name="x"/> to <item type="id" name="x"/>, no <macro> blocks,
# no format on redeclared android: attributes, and "@id/" to "@+id/" in layouts.
find "$work" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<id name="([^"]*)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
  s/<macro\b[^>]*\/>//g; s/<macro\b.*?<\/macro>//gs;
  s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
  s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;'
find "$work" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" -A "$root/src/main/assets" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_resource_apk=$target/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$root/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
EOF
