#!/bin/sh
# Compiles and starts the stand-in web server: stubs/web/run.sh [port (8088)] [site folder] [data folder]
# MicroEmulator then reaches it for every http:// host with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target/webserver
javac -nowarn -encoding UTF-8 -d target/webserver stubs/web/WebServer.java || exit 1
exec java -cp target/webserver web.WebServer "$@"
