#!/usr/bin/env bash
# Builds the native stand-ins (one lib<name>.so per <name>.c here) into OUTDIR with gcc; skips up-to-date ones.
set -euo pipefail
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(cd "$(dirname "$0")" && pwd)
JAVAC=$(command -v javac) || { echo "build.sh: javac not found (JNI headers come from the JDK)" >&2; exit 1; }
JDK=$(dirname "$(dirname "$(readlink -f "$JAVAC")")")
[ -f "$JDK/include/jni.h" ] || { echo "build.sh: no jni.h under $JDK/include" >&2; exit 1; }
mkdir -p "$OUT"
for c in "$SRC"/*.c; do
  so=$OUT/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] && [ "$so" -nt "$0" ] && continue
  gcc -shared -fPIC -O2 -Wall -pthread -I"$JDK/include" -I"$JDK/include/linux" -o "$so.tmp" "$c" \
    || { echo "build.sh: gcc failed on $c" >&2; rm -f "$so.tmp"; exit 1; }
  mv "$so.tmp" "$so"
done
