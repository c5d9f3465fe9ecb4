#!/bin/sh
# Builds KQQ 2006, starts the stand-ins from stubs/ and runs the MIDlet in MicroEmulator.
# Ports: QQ server QQ_PORT (14000), web stand-in WEB_PORT (8088, reached as the JVM's HTTP proxy).
# PHONE (target/phone): the phone's folder, with its RMS and its file system (root1/ under .microemulator/filesystem);
# a second phone started with another PHONE uses the stand-ins the first one started.
# supports.video.capture: the phone offers the photo upload (the photo is picked as a file of that file system).
cd "$(dirname "$0")" || exit 1
QQ_PORT=${QQ_PORT:-14000}
WEB_PORT=${WEB_PORT:-8088}
PHONE=${PHONE:-target/phone}
mvn -q -B package -DskipTests || exit 1
mvn -q -B dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emu.cp >/dev/null || exit 1
stubs/qqserver/run.sh "$QQ_PORT" &
QQ=$!
stubs/web/run.sh "$WEB_PORT" &
WEB=$!
trap 'kill $QQ $WEB 2>/dev/null' EXIT INT TERM
sleep 2
mkdir -p "$PHONE/.microemulator/filesystem/root1/photos" target/sms
javac -nowarn -encoding UTF-8 -source 8 -target 8 -cp "$(cat target/emu.cp)" -d target/sms stubs/sms/SmsCenter.java || exit 1
java -Duser.home="$PHONE" -DKQQ-Server="socket://127.0.0.1:$QQ_PORT" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$WEB_PORT" -Dsupports.video.capture=true -Dsms.log=target/sms.log \
   -cp "$(cat target/emu.cp):target/sms:target/classes" sms.SmsCenter --impl org.microemu.cldc.file.FileSystem com.tencent.kqq2006.ui.MainMIDlet
