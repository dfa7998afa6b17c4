#!/usr/bin/env bash
# Builds the game and opens it in the MicroEmulator phone window, starting at the licence lock
# (okul.lock_gprs). The score and licence server stand-in runs beside it as the emulator's HTTP proxy.
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
java stubs/server/ScoreAndLicenceServer.java "$port" &
trap "kill $! 2>/dev/null" EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --appclassloader system okul.lock_gprs
