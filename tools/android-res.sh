#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar-files/{main,test} into what javac,
# surefire and Robolectric need. Run by exec-maven-plugin in the generate-sources phase.
#
#   1. unzip every .aar into target/aar/<scope>/<groupId>/<artifactId>/
#   2. unzip each AAR's classes.jar + libs/*.jar into target/classes (main scope)
#      or target/test-classes (test scope), so javac and surefire see them
#   3. fail on duplicate .class entries among main AAR jars and runtime jars
#   4. copy the manifest, merge assets (app first, then AARs) into target/android/
#   5. aapt (Debian, v1): app res + every main AAR's res -> R.java (final ids) for the app
#      package, every AAR manifest package and EXTRA_R_PACKAGES; plus target/android/resources.ap_
#   6. write com/android/tools/test_config.properties for Robolectric (binary resources mode)
#
# Environment (set in pom.xml): BUILD_DIR MANIFEST RES_DIR APP_PACKAGE FRAMEWORK_RES
#   optional: ASSETS_DIR, EXTRA_R_PACKAGES (colon-separated), AAPT (default aapt),
#   RUNTIME_CP_FILE (default $BUILD_DIR/aar-files/runtime-classpath.txt),
#   ALLOW_DUPLICATE_CLASSES=true (warn instead of fail)
set -euo pipefail

: "${BUILD_DIR:?}" "${MANIFEST:?}" "${RES_DIR:?}" "${APP_PACKAGE:?}" "${FRAMEWORK_RES:?}"
ASSETS_DIR="${ASSETS_DIR:-}"
EXTRA_R_PACKAGES="${EXTRA_R_PACKAGES:-}"
AAPT="${AAPT:-aapt}"
RUNTIME_CP_FILE="${RUNTIME_CP_FILE:-$BUILD_DIR/aar-files/runtime-classpath.txt}"

log() { echo "android-res.sh: $*"; }
die() { echo "android-res.sh: ERROR: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "'$AAPT' not found: apt-get install -y aapt android-framework-res"
command -v unzip  >/dev/null || die "'unzip' not found: apt-get install -y unzip"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing: apt-get install -y android-framework-res"

AAR_FILES="$BUILD_DIR/aar-files"
AAR_DIR="$BUILD_DIR/aar"
OUT="$BUILD_DIR/android"                      # AndroidManifest.xml, resources.ap_, assets/, R.txt
GEN="$BUILD_DIR/generated-sources/r"          # R.java files (source root added by the pom)
TCFG="$BUILD_DIR/generated-test-resources/robolectric/com/android/tools"
rm -rf "$AAR_DIR" "$OUT" "$GEN" "$TCFG"
mkdir -p "$AAR_DIR" "$OUT/assets" "$GEN" "$TCFG" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes"

manifest_package() {  # package="..." of the <manifest> element of a source AndroidManifest.xml
  tr '\n' ' ' < "$1" | grep -o '<manifest[^>]*' | grep -o '[[:space:]]package="[^"]*"' \
    | head -n1 | sed 's/.*="//; s/"$//' || true
}
nonempty_dir() { [ -d "$1" ] && [ -n "$(ls -A "$1")" ]; }

# ---- 1+2: unzip AARs, put their classes on the class path ----------------------------
MAIN_AARS=()   # main-scope AAR roots, sorted by groupId/artifactId (= resource overlay order)
for scope in main test; do
  [ -d "$AAR_FILES/$scope" ] || continue
  classes_out="$BUILD_DIR/classes"
  if [ "$scope" = test ]; then classes_out="$BUILD_DIR/test-classes"; fi
  while IFS= read -r aar; do
    rel="${aar#"$AAR_FILES/$scope/"}"             # g/r/o/u/p/<artifactId>/<version>/<file>.aar
    adir="$(dirname "$(dirname "$rel")")"
    artifact="$(basename "$adir")"
    group="$(dirname "$adir" | tr '/' '.')"
    dest="$AAR_DIR/$scope/$group/$artifact"       # groupId in the path: artifactIds repeat
    mkdir -p "$dest"                              # (android.arch.core:runtime vs android.arch.lifecycle:runtime)
    unzip -q -o "$aar" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes_out"; fi   # keeps META-INF/services
    done
    if nonempty_dir "$dest/jni"; then log "note: $group:$artifact ships jni/ native libs (unused on the JVM)"; fi
    if [ "$scope" = main ]; then
      MAIN_AARS+=("$dest")
    elif nonempty_dir "$dest/res"; then
      log "warning: test-scope AAR $group:$artifact has resources; they are not compiled"
    fi
  done < <(find "$AAR_FILES/$scope" -name '*.aar' | LC_ALL=C sort)
  rm -f "$classes_out/META-INF/MANIFEST.MF"
done

# ---- 3: duplicate classes among main AAR jars and runtime jars ------------------------
{
  for d in "${MAIN_AARS[@]}"; do
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$jar" ]; then echo "$jar"; fi; done
  done
  if [ -f "$RUNTIME_CP_FILE" ]; then tr ':' '\n' < "$RUNTIME_CP_FILE" | grep '\.jar$' || true; fi
} > "$OUT/class-sources.txt"
: > "$OUT/classes-index.txt"
while IFS= read -r jar; do
  { unzip -Z1 "$jar" 2>/dev/null || true; } | { grep '\.class$' || true; } | { grep -v '^META-INF/' || true; } \
    | sed "s|\$|	$jar|" >> "$OUT/classes-index.txt"
done < "$OUT/class-sources.txt"
dups="$(cut -f1 "$OUT/classes-index.txt" | LC_ALL=C sort | uniq -d)"
if [ -n "$dups" ]; then
  echo "android-res.sh: duplicate classes ($(echo "$dups" | wc -l)), first ones:" >&2
  echo "$dups" | head -n 10 | while IFS= read -r c; do grep -F "$c	" "$OUT/classes-index.txt" >&2; done
  [ "${ALLOW_DUPLICATE_CLASSES:-false}" = true ] || die "duplicate classes (ALLOW_DUPLICATE_CLASSES=true only warns)"
fi

# ---- 4: manifest and assets -------------------------------------------------------------
cp "$MANIFEST" "$OUT/AndroidManifest.xml"     # library manifests are NOT merged (see RECIPE.md)
if [ -n "$ASSETS_DIR" ] && [ -d "$ASSETS_DIR" ]; then cp -R "$ASSETS_DIR/." "$OUT/assets/"; fi
for d in "${MAIN_AARS[@]}"; do
  if [ -d "$d/assets" ]; then cp -R -n "$d/assets/." "$OUT/assets/"; fi   # app assets win
done

# ---- 5: aapt --------------------------------------------------------------------------------
res_args=(-S "$RES_DIR")        # first -S has priority; the AAR dirs are overlays (--auto-add-overlay)
pkgs=()
for d in "${MAIN_AARS[@]}"; do
  if nonempty_dir "$d/res"; then res_args+=(-S "$d/res"); fi
  p="$(manifest_package "$d/AndroidManifest.xml")"
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
if [ -n "$EXTRA_R_PACKAGES" ]; then IFS=':' read -r -a extra <<< "$EXTRA_R_PACKAGES"; pkgs+=("${extra[@]}"); fi
extra_pkgs="$(printf '%s\n' "${pkgs[@]+"${pkgs[@]}"}" | grep -vxF "$APP_PACKAGE" | grep . | LC_ALL=C sort -u | paste -sd: - || true)"
extra_args=()
if [ -n "$extra_pkgs" ]; then extra_args=(--extra-packages "$extra_pkgs"); fi

# no --non-constant-id: R fields are 'static final int' (switch/case on R.id.* compiles)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --custom-package "$APP_PACKAGE" \
  "${extra_args[@]+"${extra_args[@]}"}" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
log "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R classes for $APP_PACKAGE${extra_pkgs:+:$extra_pkgs}"
# the manifest's <permission> makes aapt write a Manifest.java; the app keeps its own class of that name
rm -f "$GEN/${APP_PACKAGE//.//}/Manifest.java"

# ---- 6: Robolectric build-system config ------------------------------------------------------
# The only keys Robolectric 4.18.1 reads (org.robolectric.internal.DefaultManifestFactory);
# android_merged_assets / android_merged_resources are ignored, assets must be inside the .ap_.
cat > "$TCFG/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
