#!/usr/bin/env bash
# Starts the program: builds it, starts the replacement web service (stubs.ReplacementServer) on 127.0.0.1,
# then MicroEmulator 2.0.4 with the app, the http proxy pointed at the server, the JSR-75 file system and the
# GPS stand-in. Without a screen ($DISPLAY unset) it starts Xvfb from Debian (apt-get install xvfb) on :78.
# The server keeps its data in $HOME/.microemulator/tripdiary-server, beside the phone's record stores, so
# both stay in step from one start to the next.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-18080}
R=$HOME/.m2/repository/org/microemu
mvn -B -q -DskipTests package
STUBS=$(ls target/*-stubs.jar)
DATA=$HOME/.microemulator/tripdiary-server
mkdir -p "$DATA" "$HOME/.microemulator/filesystem/photos"
java -cp "$STUBS" stubs.ReplacementServer "$PORT" "$DATA" & SERVER=$!
trap 'kill $SERVER ${XVFB:-} 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :78 -screen 0 800x600x24 -nolisten tcp & XVFB=$!
  export DISPLAY=:78
  sleep 2
fi
java ${JAVA_OPTS:-} -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dfileconn.dir.photos=file:///photos/ \
  -cp "$R/microemulator/2.0.4/microemulator-2.0.4.jar:$R/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:$STUBS" \
  org.microemu.app.Main --quit --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem \
  --appclasspath target/classes --propertiesjad src/main/jad/tripdiary.jad unnamed.TripMidlet
