#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources): links every file of src/main/java
# into <builddir>/app-src, less the first-commit files named in left-out.txt (one path a line,
# relative to src/main/java; '#' starts a comment). Those files do not compile yet, or are
# duplicate pieces that are not built: README.md says which and why.
# Usage: app-sources.sh <basedir> <builddir>
set -euo pipefail
BASE=$1; OUT=$2/app-src
rm -rf "$OUT"; mkdir -p "$OUT"
declare -A LEFT=()
while IFS= read -r line; do
  line=${line%%#*}; line=${line%"${line##*[![:space:]]}"}
  [ -n "$line" ] && LEFT[$line]=1
done < "$BASE/left-out.txt"
cd "$BASE/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while IFS= read -r f; do
  [ -n "${LEFT[$f]:-}" ] && continue
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$OUT/$f"
done
