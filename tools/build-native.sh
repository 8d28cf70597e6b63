#!/usr/bin/env bash
# Compiles the app's native libraries (src/main/jni/*.c, one library each: libCRtp.so, libAutoMap.so)
# with gcc against the JDK's JNI headers into TARGET/native, the folder java.library.path names for
# the tests and the start command. usage: build-native.sh TARGET_DIR
set -euo pipefail
out=$1/native
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for c in src/main/jni/*.c; do
  lib=$out/lib$(basename "${c%.c}").so
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$c" -lm
  fi
done
