#!/bin/bash
# Starts the backend replacement (stubs/server) on 127.0.0.1:8090, then the app's launcher under
# Robolectric, which writes target/screen.png. Arguments go to Maven, e.g. -Dscreen=User_Setting.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile
java -cp target/test-classes stubserver.StubServer &
server=$!
trap 'kill $server' EXIT
mvn -q surefire:test -Dtest=StartApp "$@"
