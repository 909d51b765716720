#!/usr/bin/env bash
# Prepara esta máquina e roda os testes do Belvevik:
#  - instala o que falta dos pacotes do Debian (Java, Maven, Xvfb, PostgreSQL 15, Firebird 3.0);
#  - inicia PostgreSQL e Firebird só no loopback (Firebird com Legacy_Auth, que o Jaybird 2.2 exige);
#  - recria os bancos de teste a partir de src/main/resources/belvevik/sql e os usuários técnicos;
#  - roda "mvn test" sob Xvfb.
# O PostgreSQL que já roda é mantido; o Firebird é parado, reconfigurado e reiniciado, com a
# senha do SYSDBA e dos usuários técnicos redefinida; os bancos de teste são apagados e recriados.
set -euo pipefail
cd "$(dirname "$0")/.."

SENHA=belvevik            # senha dos usuários técnicos e do SYSDBA nos testes
SYSDBA_SENHA=masterke     # o Legacy_Auth só considera 8 caracteres
BD_FB=/var/lib/firebird/3.0/data/belvevik_teste.fdb
BD_PG=belvevik_teste

pacotes=""
command -v mvn >/dev/null || pacotes="$pacotes maven"
command -v javac >/dev/null || pacotes="$pacotes openjdk-17-jdk-headless"
command -v xvfb-run >/dev/null || pacotes="$pacotes xvfb xauth"
[ -x /usr/lib/postgresql/15/bin/postgres ] || pacotes="$pacotes postgresql-15"
[ -x /usr/sbin/fbguard ] || pacotes="$pacotes firebird3.0-server"
dpkg -s fonts-dejavu-core >/dev/null 2>&1 || pacotes="$pacotes fonts-dejavu-core"
if [ -n "$pacotes" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $pacotes >/dev/null
fi

# ---- PostgreSQL 15 (escuta só em localhost, o padrão do Debian)
pg_lsclusters -h | grep -q '^15 *main' || pg_createcluster 15 main >/dev/null
pg_lsclusters -h | grep '^15 *main' | grep -q online || pg_ctlcluster 15 main start
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
psql_pg() { su postgres -c "psql -q -v ON_ERROR_STOP=1 $*"; }
psql_pg "-c \"DROP DATABASE IF EXISTS $BD_PG WITH (FORCE)\""
for papel in 'BELVEVIK_2007//6966' 'belvevik_2007//6966' 'USUARIO_SISTEMA'; do
    su postgres -c "psql -q -v ON_ERROR_STOP=1" <<SQL
DO \$\$ BEGIN
  IF EXISTS (SELECT 1 FROM pg_roles WHERE rolname = '$papel') THEN
    ALTER ROLE "$papel" SUPERUSER LOGIN PASSWORD '$SENHA';
  ELSE
    CREATE ROLE "$papel" SUPERUSER LOGIN PASSWORD '$SENHA';
  END IF;
END \$\$;
SQL
done
# papéis de usuários criados por testes anteriores
su postgres -c "psql -At -c \"SELECT rolname FROM pg_roles WHERE rolname LIKE '%\\\$%'\"" | while read -r papel; do
    [ -n "$papel" ] && su postgres -c "psql -q -c 'DROP ROLE \"$papel\"'" || true
done
psql_pg "-c \"CREATE DATABASE $BD_PG OWNER \\\"BELVEVIK_2007//6966\\\"\""
PGPASSWORD=$SENHA psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U 'BELVEVIK_2007//6966' -d $BD_PG \
    -f src/main/resources/belvevik/sql/postgresql.sql

# ---- Firebird 3.0 (loopback, Legacy_Auth, SYSDBA com senha legada)
CONF=/etc/firebird/3.0/firebird.conf
configurar() { # chave valor
    sed -i "/^[#[:space:]]*$1[[:space:]]*=/d" $CONF
    echo "$1 = $2" >> $CONF
}
for par in "AuthServer|Srp, Legacy_Auth" "AuthClient|Srp, Legacy_Auth" "UserManager|Legacy_UserManager" \
           "WireCrypt|Enabled" "RemoteBindAddress|127.0.0.1"; do
    chave=${par%%|*}; valor=${par#*|}
    grep -qx "$chave = $valor" $CONF || configurar "$chave" "$valor"
done
# os usuários ficam no banco de segurança, aberto direto (embutido) com o servidor parado
service firebird3.0 stop >/dev/null 2>&1 || true
pkill -x fbguard 2>/dev/null || true; sleep 1
isql_seg() { isql-fb -q -user SYSDBA /var/lib/firebird/3.0/system/security3.fdb; }
echo "CREATE OR ALTER USER SYSDBA PASSWORD '$SYSDBA_SENHA' USING PLUGIN Legacy_UserManager;" | isql_seg
for u in 'BELVEVIK_2007//6966' 'belvevik_2007//6966' 'USUARIO_SISTEMA'; do
    echo "CREATE OR ALTER USER \"$u\" PASSWORD '$SENHA' USING PLUGIN Legacy_UserManager;" | isql_seg
done
echo "GRANT CREATE DATABASE TO USER \"BELVEVIK_2007//6966\"; COMMIT;" | isql_seg 2>/dev/null || true
# usuários de sistema criados por testes anteriores
echo "SELECT SEC\$USER_NAME FROM SEC\$USERS WHERE SEC\$USER_NAME CONTAINING '\$';" | isql_seg 2>/dev/null \
    | grep '\$' | grep -v 'SEC\$USER_NAME' | while read -r u; do echo "DROP USER \"$u\" USING PLUGIN Legacy_UserManager;" | isql_seg || true; done || true
chown -R firebird:firebird /var/lib/firebird/3.0
service firebird3.0 start >/dev/null
for i in $(seq 30); do (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done
rm -f $BD_FB
echo "CREATE DATABASE 'localhost:$BD_FB' USER 'BELVEVIK_2007//6966' PASSWORD '$SENHA' DEFAULT CHARACTER SET ISO8859_1;" \
    | isql-fb -q
isql-fb -q -user 'BELVEVIK_2007//6966' -password $SENHA "localhost:$BD_FB" -i src/main/resources/belvevik/sql/firebird.sql

# ---- testes
export BELVEVIK_TESTE_PG="127.0.0.1|5432|$BD_PG|$SENHA"
export BELVEVIK_TESTE_FB="127.0.0.1|3050|$BD_FB|$SENHA|$SYSDBA_SENHA"
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B test
