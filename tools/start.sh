#!/usr/bin/env bash
# The README's start command: builds the app, starts the stand-ins it talks to (the drone on UDP 7088
# and its HTTP file interface, the vendor's web API) and runs the app from its launcher under
# Robolectric in a small shell that plays the phone (tools/start.sh; type `help`).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
cp="target/test-classes:target/classes:$(cat target/test-cp.txt)"
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "$cp" org.junit.runner.JUnitCore com.evralix.host.PhoneShell
