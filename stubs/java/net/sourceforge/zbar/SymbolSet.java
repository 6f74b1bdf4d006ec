// Stand-in for ZBar's SymbolSet (net.sourceforge.zbar): the symbols found by the last ImageScanner.scanImage.
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {

	private final List<Symbol> mSymbols;

	SymbolSet(List<Symbol> symbols) {
		mSymbols = new ArrayList<Symbol>(symbols);
	}

	@Override
	public Iterator<Symbol> iterator() {
		return mSymbols.iterator();
	}

	@Override
	public int size() {
		return mSymbols.size();
	}
}
