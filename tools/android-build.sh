#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Maven cannot put an AAR on a class path, so this
# unpacks each AAR that pom.xml copied and puts its classes into target/classes (test AARs:
# target/test-classes), which always are on it; links the resources of the app and its libraries
# with Debian's aapt (R.java and the linked .ap_ that Robolectric reads); runs Debian's aidl.
# Called by pom.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAR=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/generated-sources/r $T/generated-sources/aidl $T/test-classes/com/android/tools

# classes
mkdir -p $T/classes
for aar in $AAR/*/*.aar $AAR-test/*/*.aar; do
    dir=$(dirname "$aar")
    [ "$dir/classes.jar" -nt "$aar" ] || unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
done
for jar in $AAR/*/classes.jar; do unzip -qqo "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? = 11 ]; done
for jar in $AAR-test/*/classes.jar; do unzip -qqo "$jar" -x 'META-INF/*' -d $T/test-classes 2>/dev/null || [ $? = 11 ]; done

# resources: the app's res first, then each library's; aapt1 knows no <id name="x"/>
res_args=(-S src/main/res)
packages=ir.zenvadex.payment:ir.zenvadex.bankPayment
for dir in $AAR/*/; do
    [ -d "$dir/res" ] || continue
    { grep -rl '<id name=' "$dir/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$package" = me.dm7.barcodescanner.zxing ] || packages="$packages:$package"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/app.ap_

# aidl
for f in $(find src/main -path '*/aidl/*.aidl'); do
    aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lansalia.farmoonplus
PROPS
