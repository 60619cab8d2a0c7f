#!/usr/bin/env bash
# Unpacks the aars in target/aar, puts their classes in target/classes and packages the app's and
# their resources and the assets with Debian's aapt for Robolectric.
set -e
cd target
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d classes; fi
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
done
rm -rf aar/core-splashscreen-*/res/values-v31
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
mkdir -p gen test-classes/com/android/tools
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk -m -J gen --custom-package androidx.appcompat \
  --extra-packages androidx.appcompat.resources:androidx.core:androidx.core.splashscreen:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_assets=$PWD/../src/main/assets
android_resource_apk=$PWD/res.apk
android_custom_package=br.com.bridero
END
