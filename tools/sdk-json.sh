#!/usr/bin/env bash
# Makes src/main/assets/zenletia/sdk.json (the config JSON in RSA/ECB/PKCS1 blocks, one base64 line each)
# and sdk.json.txt (the base64 PKCS8 private key) from a new RSA key pair. Usage: tools/sdk-json.sh config.json
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/src/main/assets/zenletia
tmp=$(mktemp -d)
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$tmp/key.pem" 2>/dev/null
openssl pkey -in "$tmp/key.pem" -pubout -out "$tmp/pub.pem"
openssl pkcs8 -topk8 -nocrypt -in "$tmp/key.pem" -outform DER | base64 -w0 > "$out/sdk.json.txt"
tr -d '\n' < "$1" | split -b 200 - "$tmp/part."
: > "$out/sdk.json"
for part in "$tmp"/part.*; do
    openssl pkeyutl -encrypt -pubin -inkey "$tmp/pub.pem" -pkeyopt rsa_padding_mode:pkcs1 -in "$part" | base64 -w0 >> "$out/sdk.json"
    echo >> "$out/sdk.json"
done
rm -rf "$tmp"
