/*
 * Runs SQL through a pluggable ObterQuery and gives uniform, in-memory access to the result. Each
 * Query reads every row into a list of Object arrays as soon as it is built. It also keeps column
 * metadata as Field objects and a map from upper-cased column name to 1-based position, then
 * closes the statement. A cursor index starts before the first row, and next() moves it forward.
 * Row objects fix one index and convert cell values on read, and the typed getters on Query all
 * delegate to a new Row at the cursor, so next() must return true before any value is read.
 */
package componente;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 *
 *    Esta classe padroniza o acesso a dados, independente de onde eles
 * possam estar.
 */
public class BelveVikSource {

    //Fornece o ResultSet de uma busca, sem depender de um tipo específico de fonte de dados.
    public static abstract class ObterQuery {

        /**
         * Implementations return the ResultSet for the given SQL. loadQuery reads its metadata and
         * all its rows, then closes the Statement behind it.
         */
        public abstract ResultSet getQuery(String sql);
    }

    /**
     * Unchecked, so callers need no throws clause. Failures from JDBC reach callers as this type,
     * carrying only the original message.
     */
    public static class BelveVikSourceException extends RuntimeException {

        public BelveVikSourceException(String msg) {
            super(msg);
        }
    }

    /**
     * A null source is rejected here, so every Query built by this instance has a source to call.
     */
    public BelveVikSource(ObterQuery obterQuery) {

        if (obterQuery == null) {
            throw new BelveVikSourceException("Impossivel obter query. Ponteiro nulo.");
        }

        this.setObterQuery(obterQuery);
    }

    /**
     *  Esta classe encapsula a busca por um objeto.
     */
    public class Query {

        private String sql;
        /**
         * One Object[] per result row, in ResultSet order.
         */
        private List matriz = new ArrayList(100);
        private Field[] fields;
        /**
         * A value of -1 means the cursor is before the first row. After next() runs past the last
         * row, the value equals the row count.
         */
        private int index = -1;
        /**
         * Maps each upper-cased column name to its 1-based position. If two columns share a name,
         * the later column overwrites the earlier, so lookups by name find the last one.
         */
        private Hashtable mapaCampos = new Hashtable();

        /**
         * Snapshot of one column's metadata. The setters are private, so only loadQuery fills it.
         */
        public class Field {

            private int dataType;
            private String fieldName;
            private int scale, precision;
            private boolean allowNull;

            private void setAllowNull(boolean allowNull) {
                this.allowNull = allowNull;
            }

            public boolean isAllowNull() {
                return allowNull;
            }

            private void setPrecision(int precision) {
                this.precision = precision;
            }

            public int getPrecision() {
                return precision;
            }

            private void setScale(int scale) {
                this.scale = scale;
            }

            public int getScale() {
                return scale;
            }

            public int getDataType() {
                return dataType;
            }

            private void setDataType(int dataType) {
                this.dataType = dataType;
            }

            public String getFieldName() {
                return this.fieldName;
            }

            private void setFieldName(String fieldName) {
                this.fieldName = fieldName;
            }
        }

        /**
         * Fixes one row position at creation, so later next() calls do not move an existing Row.
         */
        public class Row {

            private int index;

            public Row(int index) {
                this.index = index;
                // Validates at once: -1 (cursor before the first row) and any index at or past the
                // row count throw. A Row therefore cannot exist before next() or after the end.
                rangeCheck();
            }

            private void rangeCheck() {
                if (index == -1) {
                    throw new BelveVikSourceException("Nenhuma linha foi apontada.");
                }

                if (index >= matriz.size()) {
                    throw new BelveVikSourceException("O fim da busca foi atingido");
                }
            }

            //get com base iniciada em 1 - internamente convertido para 0
            public Object getObject(int column) {
                // Column is 1-based and checked against the field count before the conversion to
                // the 0-based array slot.
                Query.this.rangeCheck(column);
                return ((Object[]) matriz.get(this.index))[column - 1];
            }

            public byte[] getBytes(int column) {
                Query.this.rangeCheck(column);
                // Returns the stored object cast to byte[]. Null passes through, and any other
                // type fails the cast.
                return (byte[]) (((Object[]) matriz.get(this.index))[column - 1]);
            }

            private Object getObject(String columnName) {
                // An unknown name yields -1, which the column range check rejects with an
                // exception.
                return getObject(findColumnIndex(columnName));
            }

            /**
             * SQL NULL reads as 0 and an Integer is returned as is. Any other value is parsed from
             * its text: a Long 42 becomes "42" and then 42, while a decimal such as 3.5 throws
             * NumberFormatException.
             */
            public int getInt(int column) {
                Object obj = getObject(column);

                if (obj == null) {
                    return 0;
                }

                if (obj.getClass() == Integer.class) {
                    return (Integer) getObject(column);
                }

                return Integer.parseInt(obj.toString());
            }

            public int getInt(String columnName) {
                return getInt(findColumnIndex(columnName));
            }

            public byte[] getBytes(String columnName) {
                return getBytes(findColumnIndex(columnName));
            }

            /**
             * SQL NULL reads as an empty string. Other objects are returned through their
             * toString.
             */
            public String getString(int column) {
                Object obj = getObject(column);

                if (obj == null) {
                    return "";
                }

                if (obj.getClass() == String.class) {
                    return (String) obj;
                }

                return obj.toString();
            }

            public String getString(String columnName) {
                return getString(findColumnIndex(columnName));
            }

            /**
             * SQL NULL reads as 0 and a BigDecimal converts through doubleValue. Other values are
             * parsed from their text, so an Integer 7 gives "7" and then 7.0.
             */
            public double getDouble(int column) {
                Object obj = getObject(column);

                if (obj == null) {
                    return 0;
                }

                if (obj.getClass() == BigDecimal.class) {
                    return ((BigDecimal) obj).doubleValue();
                }

                if (obj.getClass() == Double.TYPE) {
                    return (Double) obj;
                }

                return Double.parseDouble(obj.toString());
            }

            public double getDouble(String columnName) {
                return getDouble(findColumnIndex(columnName));
            }

            /**
             * Copies the millisecond time of java.sql.Date, Time or Timestamp into a plain
             * java.util.Date. NULL, and any other class such as a date held as text, gives null.
             */
            public Date getDate(int column) {
                Object obj = getObject(column);

                if (obj == null) {
                    return null;
                }

                if (obj.getClass() == java.sql.Date.class) {
                    java.sql.Date d = (java.sql.Date) obj;
                    final Date out = new Date();
                    out.setTime(d.getTime());
                    return out;
                }

                if (obj.getClass() == Time.class) {
                    Time t = (Time) obj;
                    final Date out = new Date();
                    out.setTime(t.getTime());
                    return out;
                }

                if (obj.getClass() == Timestamp.class) {
                    Timestamp t = (Timestamp) obj;
                    final Date out = new Date();
                    out.setTime(t.getTime());
                    return out;
                }

                return null;
            }

            public Date getDate(String columnName) {
                return getDate(findColumnIndex(columnName));
            }

            /**
             * Use this to tell a real SQL NULL apart from the 0 or "" defaults that the typed
             * getters return for it.
             */
            public boolean isColumnNull(int column) {
                Object obj = getObject(column);
                return obj == null;
            }

            public boolean isColumnNull(String columnName) {
                return isColumnNull(findColumnIndex(columnName));
            }
        }

        private void loadQuery() {            
            // Called once, from the constructor, so the SQL runs at construction time and the
            // whole result is then held in memory.
            final java.sql.ResultSet rs = getObterQuery().getQuery(this.sql);
            
            try {
                ResultSetMetaData md = rs.getMetaData();
                int nCol = md.getColumnCount();
                fields = new Field[nCol];

                for (int i = 0; i < nCol; i++) {
                    int j = i + 1;
                    fields[i] = new Field();
                    fields[i].setFieldName(md.getColumnName(j));
                    fields[i].setDataType(md.getColumnType(j));
                    fields[i].setScale(md.getScale(j));
                    fields[i].setPrecision(md.getPrecision(j));
                    fields[i].setAllowNull(md.isNullable(j) == ResultSetMetaData.columnNullable);

                    // Stores i + 1 so that name lookups return the same 1-based positions the
                    // getters take.
                    mapaCampos.put(fields[i].getFieldName().toUpperCase(), i + 1);
                }

                while (rs.next()) {
                    Object[] linha = new Object[nCol];
                    for (int i = 1; i <= nCol; i++) {
                        // Values are kept exactly as the driver's getObject returns them. Type
                        // conversion happens only when a value is read.
                        linha[i - 1] = rs.getObject(i);
                    }
                    matriz.add(linha);
                }
            } catch (SQLException ex) {
                // Only the message of the SQLException is kept in the wrapped exception.
                throw new BelveVikSourceException("Falha ao obter busca: " + ex.getMessage());
            } finally {
                // Closing the Statement also closes its ResultSet. Errors from closing are
                // swallowed so they do not replace the result or the exception already thrown.
                try {
                    if (rs != null) {
                        rs.getStatement().close();
                    }
                } catch (SQLException ignored) {
                }
            }
        }

        /**
         * Valid columns run from 1 to fields.length. A result with no columns rejects every
         * column.
         */
        private void rangeCheck(int column) {
            if (fields.length == 0) {
                throw new BelveVikSourceException("Não há colunas na busca.");
            }

            if (column <= 0 || column > fields.length) {
                throw new BelveVikSourceException("Posição da coluna fora dos limites: " + column + "/" + (fields.length - 1));
            }
        }

        public Query(String sql) {
            this.sql = sql;
            loadQuery();
        }

        public String toString() {
            return this.sql;
        }

        /**
         * With 2 rows, the index goes from -1 to 0 (true), then to 1 (true), then is set to 2
         * (false). Further calls keep returning false and leave the index at the row count.
         */
        public boolean next() {
            int i = index + 1;

            if (i < matriz.size()) {
                index = i;
                return true;
            }

            index = matriz.size();
            return false;
        }

        public boolean isEmpty() {
            return matriz.isEmpty();
        }

        public boolean isEnd() {
            // False before the first next() even on an empty result, because -1 is below 0. It
            // becomes true only once next() has returned false.
            return index >= matriz.size();
        }

        public Row getCurrentRow() {
            // Builds a new Row on each call, and it throws if the cursor is before the first row
            // or past the end.
            return new Row(this.index);
        }

        public Row getRowAt(int index) {
            // Absolute access by 0-based row position that does not move the cursor.
            return new Row(index);
        }        

        public int getRowCount() {
            return matriz.size();
        }

        public int getFieldCount() {
            return fields.length;
        }

        /**
         * Takes a 1-based position, like the value getters.
         */
        public Query.Field getFieldAt(int index) {
            rangeCheck(index);
            return fields[index - 1];
        }

        /**
         * Case-insensitive, because both the stored keys and the lookup are upper-cased. Returns
         * -1 when the name is absent.
         */
        public int findColumnIndex(String columnName) {
            Object obj = mapaCampos.get(columnName.toUpperCase());
            if (obj == null) {
                return -1;
            } else {
                return (Integer) obj;
            }
        }

        /**
         * Each Query getter creates a Row at the cursor, so all of them need a successful next()
         * first.
         */
        public int getInt(int column) {
            return getCurrentRow().getInt(column);
        }

        public int getInt(String columnName) {
            return getCurrentRow().getInt(columnName);
        }

        public double getDouble(int column) {
            return getCurrentRow().getDouble(column);
        }

        public double getDouble(String columnName) {
            return getCurrentRow().getDouble(columnName);
        }

        public Date getDate(int column) {
            return getCurrentRow().getDate(column);
        }

        public Date getDate(String columnName) {
            return getCurrentRow().getDate(columnName);
        }

        /**
         * Reads column metadata, not row data, so it works with no current row.
         */
        public boolean isAllowNull(int column) {
            rangeCheck(column);
            return fields[column - 1].isAllowNull();
        }

        public boolean isAllowNull(String columnName) {
            return isAllowNull(findColumnIndex(columnName));
        }

        public String getString(int column) {
            return getCurrentRow().getString(column);
        }

        public String getString(String columnName) {
            return getCurrentRow().getString(columnName);
       }

        public int getCurrentRowIndex(){
            return index;
        }

        public Object getObject(int column){
            return getCurrentRow().getObject(column);
        }

        public Object getObject(String columnName){
            return getCurrentRow().getObject(columnName);
        }

        public byte[] getBytes(int column){
            return getCurrentRow().getBytes(column);
        }

        public byte[] getBytes(String columnName){
            return getCurrentRow().getBytes(columnName);
        }
    }

    public Query newQuery(String sql) {
        // The SQL runs immediately, inside the Query constructor.
        return new Query(sql);
    }

    public ObterQuery getObterQuery() {
        return obterQuery;
    }

    /**
     * Especifica uma implementação capaz de retornar uma query ResultSet.
     */
    public void setObterQuery(ObterQuery obterQuery) {
        // Only Query objects created after this call use the new source. Existing ones already
        // hold their loaded rows.
        this.obterQuery = obterQuery;
    }
    private ObterQuery obterQuery;
}
