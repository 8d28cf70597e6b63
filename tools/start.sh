#!/usr/bin/env bash
# The README's start command: builds the app, starts the stand-ins it talks to (the drone: UDP 7088,
# its HTTP file interface on port 80 and its control input on UDP 7089; the vendor's web API on port
# 18088, reached as the app's HTTP proxy; the remote controller, whose USB cable "usb attach" plugs in
# on TCP 7090, with its web pages on HTTP 8002) and runs the app from its launcher under Robolectric in a
# small shell that plays the phone: it reads typed lines (PhoneShell.USAGE) and prints what the
# screen shows after each. PHONE_SSID sets the Wi-Fi the phone has joined (default: the drone's);
# PHONE_PERMISSIONS=refused starts with the app's permissions refused. PHONE_FILES, DRONE_FILES and
# WEB_FILES name folders whose contents are copied, before the start, onto the phone's storage, into
# the drone's folder (its media: pic/, video/) and into the web API's folder (updates.json and the
# update files). PHONE_CITY and PHONE_COUNTRY set the address the phone's Geocoder gives for its
# place (Shenzhen, China).
set -euo pipefail
# the folders are taken from where the script is called
for v in PHONE_FILES DRONE_FILES WEB_FILES; do [ -z "${!v:-}" ] || export "$v=$(realpath "${!v}")"; done
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
cp="target/test-classes:target/classes:$(cat target/test-cp.txt)"
mkdir -p target/run/drone target/run/web
[ -z "${DRONE_FILES:-}" ] || cp -r "$DRONE_FILES"/. target/run/drone/
[ -z "${WEB_FILES:-}" ] || cp -r "$WEB_FILES"/. target/run/web/
[ -f target/run/web/updates.json ] || cp stubs/webapi/updates.example.json target/run/web/updates.json
tls=target/webapi-tls.p12  # the web API stand-in's TLS key (made by the build), which the app trusts (HTTPS through the proxy)
if cmp -s stubs/webapi/updates.example.json target/run/web/updates.json; then
  # the example's update files: the no-fly zones as the app ships them, placeholders for the others
  for f in $(grep -o '"\(file\|image\)": *"[^"]*"' target/run/web/updates.json | sed 's/.*"\([^"]*\)"$/\1/'); do
    case "$f" in
      nfz*) cp src/main/res/raw/nfz "target/run/web/$f" ;;
      *) [ -f "target/run/web/$f" ] || echo "example update file $f" > "target/run/web/$f" ;;
    esac
  done
fi
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp target/classes drone.DroneStandIn --udp-port 7088 --http-port "${DRONE_HTTP_PORT:-80}" \
  --dir target/run/drone --quiet --control-port 7089 > target/run/drone.log 2>&1 &
pids+=($!)
java -cp target/classes controller.ControllerStandIn --port 7090 --drone-port 7088 --http-port 8002 > target/run/controller.log 2>&1 &
pids+=($!)
java -Djavax.net.ssl.keyStore=$tls -Djavax.net.ssl.keyStorePassword=standin -cp target/classes webapi.WebApiServer --port 18088 --dir target/run/web --controller-web 127.0.0.1:8002 > target/run/web.log 2>&1 &
pids+=($!)
echo "stand-ins: drone (log target/run/drone.log), controller on USB (usb attach; target/run/controller.log), web API (log target/run/web.log: verification codes)" >&2
java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18088 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18088 \
  -Dhttp.nonProxyHosts='localhost|127.*|[::1]' -Djavax.net.ssl.trustStore=$tls -Djavax.net.ssl.trustStorePassword=standin \
  -Dphone.ssid="${PHONE_SSID:-GDU_O2_A_0001}" -Dphone.permissions="${PHONE_PERMISSIONS:-granted}" \
  -Dphone.city="${PHONE_CITY:-Shenzhen}" -Dphone.country="${PHONE_COUNTRY:-China}" \
  -Dphone.files="$(realpath -q "${PHONE_FILES:-}" || true)" -Ddrone.control=7089 -Dcontroller.port=7090 \
  -cp "$cp" org.junit.runner.JUnitCore com.evralix.host.PhoneShell
