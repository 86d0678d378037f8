#!/bin/bash
# Starts the app: the server stand-in, then MainActivity under Robolectric (see README, "Start").
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
