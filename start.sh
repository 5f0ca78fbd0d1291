#!/bin/sh
# Starts the program: builds it, then runs the stand-in server and the app under Robolectric
# (standin.host.Run). Commands come from stdin, or from the file named as the argument.
# (--add-opens: Robolectric's native graphics, used for the screen pictures, reads file descriptors.)
set -e
cd "$(dirname "$0")"
mvn -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
	-Djdk.net.hosts.file=stubs/hosts -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=80 \
	-Dmaven.repo.local="$HOME/.m2/repository" \
	-cp "target/test-classes:target/classes:$(cat target/cp.txt)" standin.host.Run "$@"
