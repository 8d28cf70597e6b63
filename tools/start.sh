#!/usr/bin/env bash
# The README's start command: builds the app, starts the stand-ins it talks to (the drone: UDP 7088
# and its HTTP file interface on port 80; the vendor's web API on port 18088, reached as the app's
# HTTP proxy) and runs the app from its launcher under Robolectric in a small shell that plays the
# phone: it reads typed lines (screen, click ID, type ID TEXT, back, wait MS, quit) and prints what the
# screen shows after each. PHONE_SSID sets the Wi-Fi the phone has joined (default: the drone's).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
cp="target/test-classes:target/classes:$(cat target/test-cp.txt)"
mkdir -p target/run/drone target/run/web
[ -f target/run/web/updates.json ] || cp stubs/webapi/updates.example.json target/run/web/updates.json
tls=target/webapi-tls.p12  # the web API stand-in's TLS key, which the app trusts (HTTPS through the proxy)
[ -f $tls ] || keytool -genkeypair -keystore $tls -storepass standin -alias webapi -keyalg RSA -validity 3650 \
  -dname CN=uc.qbox.me -ext SAN=dns:uc.qbox.me >&2
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp target/classes drone.DroneStandIn --udp-port 7088 --http-port "${DRONE_HTTP_PORT:-80}" \
  --dir target/run/drone --quiet > target/run/drone.log 2>&1 &
pids+=($!)
java -Djavax.net.ssl.keyStore=$tls -Djavax.net.ssl.keyStorePassword=standin -cp target/classes webapi.WebApiServer --port 18088 --dir target/run/web > target/run/web.log 2>&1 &
pids+=($!)
echo "stand-ins: drone (log target/run/drone.log), web API (log target/run/web.log: verification codes)" >&2
java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18088 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18088 \
  -Dhttp.nonProxyHosts='localhost|127.*|[::1]' -Djavax.net.ssl.trustStore=$tls -Djavax.net.ssl.trustStorePassword=standin \
  -Dphone.ssid="${PHONE_SSID:-GDU_O2_A_0001}" \
  -cp "$cp" org.junit.runner.JUnitCore com.evralix.host.PhoneShell
