/*
 * Table-model filter that passes each non-null value and its column's data type to
 * Util.exibirValor and returns the result; a null value passes through unchanged.
 */
package belvevik.modelo.tabela;

import componente.Util;

public class EddySqlExternalFilter extends EddyTableModel.ExternalFilter {

	@Override
	public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
		if (val == null)
			return null;
		else {
			int dataType = eddyModel.getColumn(col).getDataType();
			return Util.exibirValor(dataType, val);
		}
	}

}
