#!/usr/bin/env bash
# Generates R with Debian's aapt from the app's and the AARs' resources, puts the AARs' classes on
# the classpath and tells Robolectric where the resources are.
set -euo pipefail
top=$(pwd)
out=$top/target
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(-S "$top/src/main/res")
pkgs=()
for file in "$out"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$out/aar/$name
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  dest=$out/classes
  [[ $name == monitor-* || $name == espresso-* ]] && dest=$out/test-classes
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  if [ -d "$aar/res" ]; then
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/app.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=best.edtphoto.arabman_suitchanger
PROPS
