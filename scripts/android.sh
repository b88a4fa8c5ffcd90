#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class
# paths, makes R and the resource apk with Debian's aapt, writes Robolectric's
# test_config.properties and builds the native stand-ins of stubs/native.
set -euo pipefail
pkg="$1"
top=$(pwd)
t="$top/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native"

unpack() { # $1 = folder of copied AARs, $2 = class output folder
  for aar in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
    d="${aar%.aar}"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
      done
    fi
  done
}
unpack "$t/aar/main" "$t/classes"
unpack "$t/aar/test" "$t/test-classes"

res=() extra=()
for d in $(find "$t/aar/main" -mindepth 2 -maxdepth 2 -type d | sort); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$top/src/main/res" "$top/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res[@]}" -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${extra[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
P

for c in $(find "$top/stubs/native" -name '*.c' 2>/dev/null); do
  gcc -shared -fPIC -O2 -I"${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}/include" \
    -I"${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}/include/linux" \
    -o "$t/native/lib$(basename "${c%.c}").so" "$c"
done
