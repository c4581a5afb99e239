#!/usr/bin/env bash
# Settings for the ticker web service stand-in: makes, once per build folder, the keystore that
# TickerServiceStub serves HTTPS with and that the app's JVM trusts (javax.net.ssl.trustStore).
set -eu
[ -f "$1" ] && exit 0
keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app.tickerservice.example" \
    -ext "SAN=dns:app.tickerservice.example,dns:devapp.tickerservice.example"
