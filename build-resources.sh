#!/usr/bin/env bash
# Build step run by Maven (generate-sources): compiles and links src/main/res with Debian's aapt2 into
# the resource apk that Robolectric loads, writes the libraries' R classes, unpacks the AARs' classes
# onto the class paths, and makes the self-signed certificate of the stand-in server (stubs/).
set -euo pipefail
cd "$(dirname "$0")"
FW=$1
T=target
rm -rf $T/aapt && mkdir -p $T/aapt/lib $T/classes $T/test-classes $T/generated-sources/aapt $T/stubs
libs=()
pkgs=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aapt/lib/$n
  out=$T/classes
  if [ "$(dirname "$aar")" = $T/test-aars ]; then
    [ -f $T/aars/$n.aar ] && continue
    out=$T/test-classes
  fi
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out -x "META-INF/*" 2>/dev/null || true
  done
  if [ $out = $T/classes ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    aapt2 compile --dir "$d/res" -o $T/aapt/$n.zip
    libs+=(-R $T/aapt/$n.zip)
    pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
  fi
done
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt2 link -o $T/aapt/resources.ap_ -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R $T/aapt/app.zip -A src/main/assets \
  --java $T/generated-sources/aapt --custom-package "${pkgs[0]}" --extra-packages "$extra"

if [ ! -f $T/stubs/truststore.p12 ]; then
  san=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san" \
    -keystore $T/stubs/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stubs -keystore $T/stubs/server.p12 -storepass changeit -file $T/stubs/stubs.cer
  keytool -importcert -noprompt -alias stubs -file $T/stubs/stubs.cer -keystore $T/stubs/truststore.p12 \
    -storetype PKCS12 -storepass changeit
fi
