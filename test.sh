#!/bin/sh
# Builds and runs the tests in a private mount namespace over scratch copies of /etc/resolv.conf
# (the program rewrites that file on Linux), under Xvfb when there is no display. The build and
# the test runner's own dependencies are fetched first, by a test that does not start the
# program; the tests then run offline. Arguments go to Maven, e.g. -Dtest=StartTest.
set -e
cd "$(dirname "$0")"
exec unshare -m bash -c '
  set -e
  for f in /etc/resolv.conf /etc/resolv.conf.bak; do
    if [ -e $f ]; then cp $f /tmp/$(basename $f).scratch; mount --bind /tmp/$(basename $f).scratch $f; fi
  done
  mvn -B -q test -Dtest=StringParserTest
  PATH=$PWD/stubs/bin:$PATH
  if [ -n "$DISPLAY" ]; then X=; else X="xvfb-run -a"; fi
  exec $X mvn -B -o test "$@"' test "$@"

