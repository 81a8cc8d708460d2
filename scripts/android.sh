#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
# target/classes (androidx.test ones stay for the test class path), links the app's res with theirs
# through Debian's aapt into target/app.ap_ and the R classes, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    case $(basename "$d") in androidx.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
done
rm -rf $t/gen $t/device && mkdir -p $t/gen $t/test-classes/com/android/tools $t/device/data/data
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/app.ap_
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/gen -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.privoto.phn_finder
PROPS
