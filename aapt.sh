#!/bin/sh
# Puts each AAR's classes.jar on the class path (target/classes) and links the app's and the AARs'
# res with Debian's aapt into R classes and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
S="-S src/main/res"; P=com.tylerbroadcasting.komahd
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  # for aapt 1: no <id> tag, no second format of an android: attribute, no android:lStar
  [ ! -d "$d/res" ] || { S="$S -S $d/res"; find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/' -e '/<attr format="[^"]*" name="android:/d' -e '/<attr name="android:lStar"/d' {} +; }
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.apk --extra-packages "$P"
find target/generated-sources/r -name '*.java' > target/r-sources
xargs perl -0pi -e 's{/\*.*?\*/}{}gs; s/(public static final int ColorStateListItem_)lStar = (\d+);/$&\n$1android_lStar = $2;/' < target/r-sources
javac -nowarn -d target/classes @target/r-sources
printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/target/app.apk\nandroid_custom_package=com.tylerbroadcasting.komahd\n' \
  "$PWD" "$PWD" > target/test-classes/com/android/tools/test_config.properties
