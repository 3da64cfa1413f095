#!/usr/bin/env bash
# Puts the AARs' classes on the class paths (test-only AARs on the test class path) and makes, with
# Debian's aapt, the R classes of the app and of every library, and the packaged resources that
# Robolectric's binary resource mode reads. aapt v1 can't read some newer syntax in the libraries'
# res/, so it reads fixed copies of them. Run by Maven in generate-sources, from the project's root.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_ONLY=" monitor espresso-idling-resource "
unpack() {
  local file=$1 name=$2 aar=$3
  mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  dest="$T/classes"; [[ $TEST_ONLY == *" $name "* ]] && dest="$T/test-classes"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    cp -r "$aar"res "$T/lib-res/$name"
    find "$T/lib-res/$name" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$T/lib-res/$name" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resources+=(-S "$T/lib-res/$name")
  fi
}
# The AARs are unpacked again only when their list changed (or a class folder was cleaned).
fresh=yes
[ "$T/aars/.done" -nt "$T/aars.txt" ] && [ -d "$T/classes/androidx" ] && [ -d "$T/test-classes/androidx" ] || fresh=
[ -n "$fresh" ] || rm -rf "$T/aars" "$T/lib-res"
rm -rf "$T/generated-sources/r" "$T/lstar"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/lib-res" "$T/generated-sources/r"
resources=(-S src/main/res)
packages=()
for file in $(tr ':' ' ' < "$T/aars.txt"); do
  name=$(basename "$(dirname "$(dirname "$file")")")
  aar="$T/aars/$name/"
  if [ -n "$fresh" ]; then
    [ -d "$T/lib-res/$name" ] && resources+=(-S "$T/lib-res/$name")
  else
    unpack "$file" "$name" "$aar"
  fi
  package=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -n "$package" ] && packages+=("$package")
done
touch "$T/aars/.done"
# core 1.9.0 uses android:lStar (API 31), which the framework-res of API 29 lacks: a tiny extra
# "android" package declares it at its real public id.
mkdir -p "$T/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$T/lstar/res/values/attrs.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FRAMEWORK" -F "$T/lstar/lstar.apk"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  "${resources[@]}" "${assets[@]}" -I "$FRAMEWORK" -I "$T/lstar/lstar.apk" \
  -J "$T/generated-sources/r" -F "$T/app.ap_" 2> >(grep -v "^ResourceType" >&2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.fenlerix.ruilishi
PROPS
