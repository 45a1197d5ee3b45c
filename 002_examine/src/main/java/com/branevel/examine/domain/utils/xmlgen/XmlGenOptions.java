package com.branevel.examine.domain.utils.xmlgen;

import org.dom4j.io.OutputFormat;

/**
 * 
 * <p>Options for the {@link SchemaTypeXmlGenerator}: whether optional attributes and elements
 * are generated, whether comments describe the schema particles and the choice alternatives not
 * taken, how many repeating elements are generated, how deep a type may recur in itself, which
 * choice branch is taken and how the generated XML is formatted.
 * <p>The defaults generate optional items, no comments, one of each repeating element, one level
 * of recursion, the first choice branch, pretty printed.
 * 
 */
public class XmlGenOptions {

	private boolean genOptionalAttributes = true;
	private boolean genOptionalElements = true;
	private boolean genCommentsForParticles = false;
	private boolean genChoiceOptionsAsComments = false;
	private int maxRepeatingElements = 1;
	private int maxRecursiveDepth = 1;
	private ChoiceOptions choiceOptions = ChoiceOptions.FIRST;
	private OutputFormat outputFormat = OutputFormat.createPrettyPrint();

	public boolean isGenOptionalAttributes() {
		return genOptionalAttributes;
	}

	public void setGenOptionalAttributes(boolean genOptionalAttributes) {
		this.genOptionalAttributes = genOptionalAttributes;
	}

	public boolean isGenOptionalElements() {
		return genOptionalElements;
	}

	public void setGenOptionalElements(boolean genOptionalElements) {
		this.genOptionalElements = genOptionalElements;
	}

	public boolean isGenCommentsForParticles() {
		return genCommentsForParticles;
	}

	public void setGenCommentsForParticles(boolean genCommentsForParticles) {
		this.genCommentsForParticles = genCommentsForParticles;
	}

	public boolean isGenChoiceOptionsAsComments() {
		return genChoiceOptionsAsComments;
	}

	public void setGenChoiceOptionsAsComments(boolean genChoiceOptionsAsComments) {
		this.genChoiceOptionsAsComments = genChoiceOptionsAsComments;
	}

	/**
	 * The most occurrences generated for an element or group whose maxOccurs is above one. More
	 * are generated only when minOccurs asks for more.
	 */
	public int getMaxRepeatingElements() {
		return maxRepeatingElements;
	}

	public void setMaxRepeatingElements(int maxRepeatingElements) {
		this.maxRepeatingElements = maxRepeatingElements;
	}

	/**
	 * How many times a complex type may occur again inside itself; 0 generates no recursion.
	 */
	public int getMaxRecursiveDepth() {
		return maxRecursiveDepth;
	}

	public void setMaxRecursiveDepth(int maxRecursiveDepth) {
		this.maxRecursiveDepth = maxRecursiveDepth;
	}

	public ChoiceOptions getChoiceOptions() {
		return choiceOptions;
	}

	public void setChoiceOptions(ChoiceOptions choiceOptions) {
		this.choiceOptions = choiceOptions;
	}

	/**
	 * Never null.
	 */
	public OutputFormat getOutputFormat() {
		return outputFormat;
	}

	/**
	 * Null sets the default pretty print format.
	 */
	public void setOutputFormat(OutputFormat outputFormat) {
		this.outputFormat = outputFormat != null ? outputFormat : OutputFormat.createPrettyPrint();
	}
}
