/*
 * Entity holding a chip and an integer device value, with plain getters and setters and no other
 * logic.
 */
package garlavio.healthcare.data.vital;

import garlavio.healthcare.data.base.Entity;

public class Wave extends Entity {

	private Chip chip;
	private Integer device;

	public Wave() {
	}

	public Chip getChip() {
		return chip;
	}

	public Integer getDevice() {
		return device;
	}

	public void setChip(Chip chip) {
		this.chip = chip;
	}

	public void setDevice(Integer device) {
		this.device = device;
	}

}
