#!/bin/sh
# Compiles and starts the stand-in QQ server: stubs/qqserver/run.sh [port (14000)] [data file]
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target/qqserver
javac -nowarn -encoding UTF-8 -source 8 -target 8 -d target/qqserver -sourcepath src/main/java src/main/java/unnamed/QqFrame.java \
   src/main/java/unnamed/Cipher.java src/main/java/unnamed/ByteUtil.java stubs/qqserver/QqServer.java || exit 1
exec java -Djava.awt.headless=true -cp target/qqserver qqserver.QqServer "$@"
