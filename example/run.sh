#!/bin/sh
# Builds the SDK and plays the Unity host on a script: example/run.sh [script-file] (else standard input).
cd "$(dirname "$0")/.." || exit 1
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" com.dravorio.example.HostExample "$@"
