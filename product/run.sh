#!/usr/bin/env bash
# Builds the platform product (the parts as bundles plus the Eclipse bundles from Maven Central)
# into product/target/product and starts it in Equinox with BECApplication.
#   bash product/run.sh            build, then start
#   bash product/run.sh -nobuild   start the product built before
set -euo pipefail
cd "$(dirname "$0")/.."
if [ "${1:-}" = "-nobuild" ]; then shift; else mvn -B -q -pl product -am install -DskipTests; fi
exec bash product/target/product/bec.sh "$@"
