#!/usr/bin/env bash
# The build's non-Maven steps, run by Maven in generate-sources: Android resources (aapt),
# the Cordova 3.7.2 framework source, the classes of the AARs, and the native stand-ins.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/native"

# 1. R classes and the resource table
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
  --extra-packages com.drasarex.cpic:com.synovik.stepcount

# 2. Cordova Android 3.7.2, from its npm package. Its source bundles a pre-2.0 OkHttp under
#    com.squareup.okhttp, which would hide the OkHttp 2.7.5 the app uses: that copy is moved to
#    org.apache.cordova.okhttp (a plain package rename, as a shading build does).
if [ ! -d "$T/cordova/org/apache/cordova/okhttp" ]; then
  rm -rf "$T/npm" "$T/cordova" && mkdir -p "$T/npm"
  (cd "$T/npm" && npm pack --silent cordova-android@3.7.2 >/dev/null && tar xzf cordova-android-3.7.2.tgz package/framework/src)
  mkdir -p "$T/cordova" && cp -r "$T/npm/package/framework/src/." "$T/cordova/"
  mv "$T/cordova/com/squareup/okhttp" "$T/cordova/org/apache/cordova/okhttp" && rm -rf "$T/cordova/com"
  grep -rl 'com\.squareup\.okhttp' "$T/cordova" | xargs sed -i 's/com\.squareup\.okhttp/org.apache.cordova.okhttp/g'
fi

# 3. AAR classes: test ones for surefire, main ones into target/classes
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$T/aar/$name" && unzip -o -q "$aar" classes.jar -d "$T/aar/$name"
  case "$name" in main-*) unzip -o -q "$T/aar/$name/classes.jar" -x 'META-INF/*' -d "$T/classes" ;; esac
done
for jar in "$T"/aar/main-*.jar; do
  [ -e "$jar" ] && unzip -o -q "$jar" -x 'META-INF/*' -d "$T/classes"
done

# 4. Native stand-ins (stubs/native/*.c), one library each
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done

# 5. Certificate of the stand-in server for the https:// names in stubs/hosts (trusted by the test JVM)
names=$(awk '!/^#/ && NF > 1 {for (i = 2; i <= NF; i++) print "dns:" $i}' stubs/hosts | sort -u | paste -sd, -)
if [ ! -f "$T/stubs.p12" ] || [ stubs/hosts -nt "$T/stubs.p12" ]; then
  rm -f "$T/stubs.p12"
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$names,ip:127.0.0.1" -keystore "$T/stubs.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass >/dev/null 2>&1
fi
