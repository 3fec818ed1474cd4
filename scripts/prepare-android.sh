#!/bin/bash
# usage: prepare-android.sh <basedir> <build dir>. Explodes the AARs copied by copy-dependencies, puts their classes
# on the class path, generates R.java (app + every AAR manifest package) and resources.ap_ with aapt v1.
set -euo pipefail
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk   # aapt v1 cannot read android-all.jar
MAIN=$T/aar/main; TEST=$T/aar/test; X=$T/aar/x; GEN=$T/generated-sources/r; STAMP=$T/aar/.prepared
mkdir -p "$T/tmp"                                       # java.io.tmpdir of the test JVM
# warm builds: skip when nothing changed and the extracted classes are still there
if [ -f "$STAMP" ] && [ -f "$T/resources.ap_" ] && [ -f "$T/classes/.aar-classes" ] && [ -f "$T/test-classes/.aar-classes" ] \
   && [ -z "$(find "$BASE/pom.xml" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/scripts" "$MAIN" "$TEST" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "[prepare-android] up to date"; exit 0
fi
rm -rf "$X" "$GEN"; mkdir -p "$X/main" "$X/test" "$GEN" "$T/classes" "$T/test-classes"

unjar() { # unzip exit code 11 only means "no META-INF/ to exclude"
  local rc=0; unzip -qqo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || rc=$?
  if [ $rc -ne 0 ] && [ $rc -ne 11 ]; then echo "unzip $1 failed ($rc)" >&2; exit $rc; fi
}
explode() { # $1 .aar, $2 explode root, $3 where its classes go
  local d; d="$2/$(basename "$1" .aar)"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unjar "$j" "$3"; fi; done
}
for a in "$MAIN"/*.aar; do explode "$a" "$X/main" "$T/classes"; done           # compile + test class path
if compgen -G "$TEST/*.aar" >/dev/null; then
  for a in "$TEST"/*.aar; do explode "$a" "$X/test" "$T/test-classes"; done    # test class path only
fi
touch "$T/classes/.aar-classes" "$T/test-classes/.aar-classes"

# aapt: app res first (wins), then each AAR's res/ as auto-added overlay; one R class per AAR manifest package
S_ARGS=(); PKGS=()
for d in "$X"/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); if [ -n "$p" ]; then PKGS+=("$p"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
echo "[prepare-android] extra packages: $EXTRA"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" -A "$BASE/src/main/assets" "${S_ARGS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
touch "$STAMP"
