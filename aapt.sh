# Unpacks the AARs (classes into target/classes, resources for aapt) and makes R for the app,
# for com.meltavex.app_ui_base and for every AAR package, plus the resource APK that Robolectric reads.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes
RES=""; PKGS="com.meltavex.app_ui_base"
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $T/aars/$n; (cd $T/aars/$n && unzip -qo ../../../$f); done
for d in $T/aars/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar || true)
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo ../../$j || true); done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then find $d/res -name "*.xml" -path "*values*" -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +; RES="$RES -S $d/res"; fi
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  --extra-packages $PKGS -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
