#!/bin/sh
# Run by the pom in generate-sources; needs Debian's aapt, android-framework-res and unzip.
# In:  target/aars-main.txt, target/aars-test.txt (AAR paths written by dependency:build-classpath)
# Out: AAR classes in target/classes (test AARs: target/test-classes); target/app.ap_ (compiled
#      res + binary manifest, what Robolectric loads); R.java for the app and every AAR package in
#      target/generated-sources/r; the Robolectric test_config.properties.
set -eu
T=target R=target/generated-sources/r
if [ -f $T/app.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml "$0" $T/aars-*.txt -newer $T/app.ap_ 2>/dev/null)" ]; then
  exit 0   # up to date
fi
rm -rf $T/aar $R && mkdir -p $T/aar $R
i=0; RES=""; PKGS=""
explode() { # $1: AAR list file, $2: where their classes go
  for aar in $(tr ':' ' ' < "$1"); do
    i=$((i+1)); d=$T/aar/$i-$(basename "$aar" .aar)
    unzip -qqo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$2"; fi
    done
    if [ "$2" = $T/classes ] && [ -d "$d/res" ]; then
      # aapt (v1) rejects some aapt2-era XML: <id name=x/>, format= on android: attrs, @id/ forward refs
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
      RES="$RES -S $d/res"
    fi
    if [ "$2" = $T/classes ] && [ -s "$d/R.txt" ]; then   # this AAR's code reads its own R
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
    fi
  done
}
explode $T/aars-main.txt $T/classes
explode $T/aars-test.txt $T/test-classes
ASSETS=""; if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -J $R -F $T/app.ap_
mkdir -p $T/test-classes/com/android/tools
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$PWD/$T/app.ap_" "android_custom_package=com.EvvoTia.SuperpowerCamera" \
  > $T/test-classes/com/android/tools/test_config.properties
