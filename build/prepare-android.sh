#!/bin/bash
# Build step (run by Maven at generate-sources): unpacks the AARs, jetifies SmartRefreshLayout, puts the AARs'
# classes on the class path, makes R with aapt and writes Robolectric's test_config.properties.
# $1: the class path of Jetifier (the antrun plugin's class path), $2: the build folder.
set -e
T=${2:-target}
mkdir -p $T/aars $T/classes $T/test-aar-classes $T/generated-sources/r $T/test-classes/com/android/tools $T/jetified

jetify_args=()
for f in $T/aar-files/refresh-*.aar; do jetify_args+=("$f" "$T/jetified/$(basename "$f")"); done
if [ ${#jetify_args[@]} -gt 0 ] && [ ! -f "$T/jetified/.done" ]; then
  java -cp "$1" build/Jetify.java "${jetify_args[@]}"
  touch "$T/jetified/.done"
fi

unpack() { # $1 aar file, $2 folder for its classes
  local name; name=$(basename "$1" .aar)
  local src="$1"; [ -f "$T/jetified/$name.aar" ] && src="$T/jetified/$name.aar"
  if [ ! -d "$T/aars/$name" ]; then
    mkdir -p "$T/aars/$name"; unzip -qo "$src" -d "$T/aars/$name"
  fi
  for jar in "$T/aars/$name/classes.jar" "$T/aars/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}
for f in $T/aar-files/*.aar; do unpack "$f" $T/classes; done
for f in $T/test-aar-files/*.aar; do [ -f "$f" ] && unpack "$f" $T/test-aar-classes; done

res_args=(); pkgs="com.torvoro.baselibrary:com.qq.e"
for f in $T/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.renvivan.xfty
PROPS
echo "$(cat $T/deps-cp.txt):$(cd $T && pwd)/classes" > $T/javac-cp.txt
