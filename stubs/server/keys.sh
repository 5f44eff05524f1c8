#!/usr/bin/env bash
# Makes the backend stand-in's self-signed key (for every host name in stubs/server/hosts) and the
# trust store that the JVM running the app is pointed at (javax.net.ssl.trustStore). Called by the pom.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${1:?output folder}
[ -f "$OUT/keystore.p12" ] && [ -f "$OUT/truststore.p12" ] && exit 0
mkdir -p "$OUT"
SAN=$(grep -v '^#' "$HERE/hosts" | awk '{print "dns:" $2}' | paste -sd, -),ip:127.0.0.1
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
    -ext "SAN=$SAN" -keystore "$OUT/keystore.p12" -storetype PKCS12 -storepass backend -keypass backend
keytool -exportcert -rfc -alias backend -keystore "$OUT/keystore.p12" -storepass backend -file "$OUT/backend.pem"
keytool -importcert -noprompt -alias backend -file "$OUT/backend.pem" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass backend
