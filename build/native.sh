#!/usr/bin/env bash
# Compiles the native stand-ins in stubs/native into target/native (libp7zip.so, libcryptography.so,
# libsvnapi.so, libanyofficesdk.so), which the tests load through -Djava.library.path. jni.h comes
# from the JDK that runs the build (its home is the second argument).
set -eu
base="$1"
jdk="$2"
src="$base/stubs/native"
out="$base/target/native"
mkdir -p "$out"
inc=(-I"$jdk/include" -I"$jdk/include/linux")
for lib in p7zip cryptography svnapi anyofficesdk; do
  so="$out/lib$lib.so"
  if [ ! -f "$so" ] || [ "$src/$lib.c" -nt "$so" ]; then
    libs=()
    [ "$lib" = cryptography ] && libs=(-lcrypto)
    gcc -shared -fPIC -O2 -Wall "${inc[@]}" -o "$so" "$src/$lib.c" "${libs[@]}"
  fi
done
