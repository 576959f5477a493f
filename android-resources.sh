#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied into target/aar/<scope>, puts their
# classes on the class paths (test scope into test-classes), and links src/main/res with the libraries'
# resources through Debian's aapt: R.java for the app and each library, and the resource APK that
# Robolectric loads through com/android/tools/test_config.properties.
set -e
t=target
res=() pkgs=()
# The first -S wins: the app's resources, then Material's, then the rest.
for aar in $t/aar/*/material-*.aar $(ls $t/aar/*/*.aar | grep -v /material-); do
  d=${aar%.aar} out=$t/classes skip=()
  # Test AARs are newer Kotlin, whose module files Kotlin 1.3 can't read; the tests need their classes only.
  [[ $aar == $t/aar/test/* ]] && out=$t/test-classes skip=(-x '*.kotlin_module')
  rm -rf "$d" && unzip -qo "$aar" -d "$d" && mkdir -p $out
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" "${skip[@]}" -d $out; done
  [ $out = $t/test-classes ] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
# android-all ($1) marks findViewById @android.annotation.Nullable, which Kotlin holds strictly; the SDK's
# android.jar marks it @RecentlyNullable, which Kotlin only warns of. Copies of the classes that declare it,
# so marked (a class file's constant pool entry: its length, then the name), sit first on the class path
# while Kotlin compiles the app; Maven deletes them after.
unzip -qo "$1" 'android/app/Activity.class' 'android/app/Activity$*' 'android/view/View.class' 'android/view/View$*' -d $t/classes
find $t/classes/android/app/Activity* $t/classes/android/view/View* -print0 |
  xargs -0 perl -pi -e 's#\x00\x1dLandroid/annotation/Nullable;#\x00\x26Landroidx/annotation/RecentlyNullable;#g'
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.callatix.app\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
