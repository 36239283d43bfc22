/*
 * Declares two constants, OnCame and OffCame.
 */
package zennoRio;

public enum chekcam {
	OnCame, OffCame;
}
