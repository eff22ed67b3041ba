#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) on 127.0.0.1, then launches the app under Robolectric against
# it (AppLauncher), which points the app's "api_pref"/"api_host" setting at the server. PORT picks the port.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
mvn -q -DskipTests test-compile
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.jalsatro.stubserver.StubServer --port "$port" &
server=$!
trap 'kill $server' EXIT
until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
mvn -q surefire:test -Dtest=AppLauncher -Djalsatro.api_host="http://127.0.0.1:$port"
