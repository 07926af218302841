#!/usr/bin/env bash
# The app's start: builds it, then boots MainActivity under Robolectric and reads page calls from standard input.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.norsavel.hxyche.Start
