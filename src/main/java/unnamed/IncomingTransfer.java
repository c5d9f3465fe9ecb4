/*
 * Receives one file from a peer and drives the receiving side of the transfer protocol.
 * handleEvent takes offer messages from the session hub, and the state-22 branch of dispatchState
 * decides whether to accept by marker, size and free memory. An accepted transfer opens a channel
 * (state 28). After that, onData decodes framed packets, answers each control frame with a reply
 * frame, and collects chunks into an in-memory sink. onTick polls the manager for readiness and
 * runs a tick counter that tears the transfer down. cleanup is the common teardown path and ends
 * every route with reset and complete.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

// The receiving side of a file transfer.
public final class IncomingTransfer extends Transfer {

	// "JFIF" marker looked for at offset 6 of an incoming chunk
	private byte[] jfifSignature = {74, 70, 73, 70};

	// Header chunk held back until the image data follows
	private byte[] firstChunk = null;

	/**
	 * Counts the header, size, chunk and last-chunk control frames handled in onData.
	 */
	private int packetCount = 0;

	/**
	 * Set by startTimer when a marker-2 transfer gets its header or size frame; while set, onTick
	 * counts ticks toward a teardown.
	 */
	private boolean timerRunning = false;

	/**
	 * Ticks since startTimer; onTick cleans up once it exceeds 50.
	 */
	private int tickCount = 0;

	/**
	 * Set by pause; while true, imType 73 events are ignored. reset clears it.
	 */
	private boolean paused = false;

	/**
	 * Set by suspendForRetry so that the next marker-2 cleanup also drops the attachment
	 * reference.
	 */
	private boolean waitingForResume = false;

	public IncomingTransfer(SessionHub hub, TransferManager manager, TransferMonitor monitor) {
		super(hub, manager, monitor);
		this.hub = hub;
		this.manager = manager;
		type = 1;
		// Creates an attachment only when none exists yet after the superclass constructor, then
		// stamps it with this side's direction and uin.
		if (attachment == null) {
			attachment = new Attachment();
		}
		attachment.direction = type;
		attachment.ownUin = this.hub.uin;
		this.manager.addTransfer(this);
	}

	public final void reset() {
		super.reset();
		paused = false;
	}

	/**
	 * Seeds the transfer state from an existing offer; the last argument 1 matches the direction
	 * set in the constructor.
	 */
	public final void setAttachment(Attachment offer) {
		attachment = offer;
		super.initTransfer(offer.marker, offer.position, offer.peerAddr, hub.uin, offer.remoteId, offer.buffer, offer.size, 1);
	}

	public final void handleEvent(QqFrame m) {
		switch (m.command) {
			case 100:
				return;
			case 101:
				switch (((ImPacket) m).imType) {
					case 1: {
						FileOfferPacket mp = (FileOfferPacket) m;
						// The key index becomes the transfer marker; a value of 2 may first
						// suspend a running transfer so the new offer can take its place.
						manager.keyIndex(mp.authKey);
						if (manager.keyIndex(mp.authKey) == 2 && suspendForRetry()) {
							reset();
							this.channel = mp.fromAddr;
						}
						prepare();
						clearBuffers();
						if (attachment == null) {
							attachment = new Attachment();
						}
						// Starts at position 0 with no buffer; the offered size comes from
						// mp.value. Event 22 then runs the accept decision.
						initTransfer(manager.keyIndex(mp.authKey), 0, mp.address, hub.uin, mp.fromAddr, null, mp.value, 1);
						attachment.name = mp.text;
						dispatchState(22);
						return;
					}
					case 11: {
						TextImPacket ackMsg = (TextImPacket) m;
						return;
					}
					case 53: {
						// A direct offer only records the transfer and answers with an empty IM
						// (event 21); the accept check is not run.
						DirectFileOfferPacket ep = (DirectFileOfferPacket) m;
						manager.keyIndex(ep.authKey);
						initTransfer(manager.keyIndex(ep.authKey), 0, ep.address, hub.uin, ep.fromAddr, null, ep.value, 1);
						dispatchState(21);
						return;
					}
					// Event 23 drops the current attachment unless the transfer was paused by a
					// decline.
					case 73:
						if (!paused) {
							dispatchState(23);
							return;
						}
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Queues each manager attachment with marker 2 and direction 0 as state 10. If the current
	 * attachment has reached state 30 or beyond, it is torn down without notifying the peer.
	 * Returns true only in that case.
	 */
	private boolean suspendForRetry() {
		if (manager.attachments != null && manager.attachments.size() != 0) {
			for (int i = 0; i < manager.attachments.size(); i++) {
				Attachment pending = (Attachment) manager.attachments.elementAt(i);
				if (pending.marker == 2 && pending.direction == 0) {
					pending.stateCode = 10;
					queue.addElement(pending);
				}
			}
		}
		boolean result = false;
		manager.purgeCompleted();
		if (attachment != null && attachment.stateCode >= 30) {
			result = true;
			waitingForResume = true;
			cancelPending();
			finishCurrent();
			stopTimer();
			flushQueue();
			// cleanup releases the current transfer
			cleanup(false);
		}
		return result;
	}

	/**
	 * stage is set by dispatchState; seeing 25 once the manager is ready starts the flow and sends
	 * event 27 once, because stage is reset to -1. With the timer running, ticks 1 to 50 return
	 * early and the 51st tick cleans up.
	 */
	public final void onTick() {
		try {
			super.onTick();
			if (manager.isReady() && stage == 25) {
				stage = -1;
				startFlow(manager.getFlag(), manager.getKeyA(), manager.getKeyB());
				dispatchState(27);
			}
			if (!timerRunning) {
				return;
			}
			tickCount++;
			if (tickCount <= 50) {
				return;
			}
			stopTimer();
			cleanup(false);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void startTimer() {
		tickCount = 0;
		timerRunning = true;
	}

	private void stopTimer() {
		timerRunning = false;
		tickCount = 0;
	}

	/**
	 * State 25 is set before cleanup; cleanup leaves any state other than 31, 24 or 27 as 26 for
	 * non-marker-2 transfers.
	 */
	public final void onLinkLost() {
		super.onLinkLost();
		changeState(25);
		cleanup(true);
	}

	/**
	 * A decline sets state 24, and pause then sends a close to the peer. On acceptance, event 25
	 * moves the state to 29 before the final state 30.
	 */
	public final void answer(boolean accepted) {
		if (manager.isReady()) {
			startFlow(manager.getFlag(), manager.getKeyA(), manager.getKeyB());
		}
		if (!accepted) {
			changeState(24);
			pause();
			return;
		}
		beginTransfer();
		prepare();
		dispatchState(24);
		dispatchState(25);
		changeState(30);
	}

	/**
	 * The flag makes cleanup report state 27. The peer is sent a close only when no connection is
	 * up.
	 */
	public final void requestCancel() {
		cancelRequested = true;
		if (!isConnected()) {
			changeState(27);
			cleanup(true);
			return;
		}
		cleanup(false);
	}

	private void pause() {
		cancelPending();
		finishCurrent();
		cleanup(true);
		paused = true;
	}

	/**
	 * Handles only link type 1. Bytes accumulate in packetBuffer until splitPackets yields whole
	 * packets. Packets under 22 bytes are skipped, and the rest are decoded with agentKey. A
	 * continue inside the inner switch moves on to the next packet. Any exception drops the
	 * remaining packets silently.
	 */
	public final void onData(byte[] buf, int len, SocketClient client) {
		try {
			if (client.linkType != 1) {
				return;
			}
			packetBuffer.append(buf, len);
			byte[][] packets;
			if ((packets = splitPackets(packetBuffer)) != null) {
				for (int i = 0; i < packets.length; i++) {
					if (packets[i].length >= 22) {
						byte[] seg = packets[i];
						int length = packets[i].length;
						Frame frame;
						if (seg.length >= 22 && (frame = new PacketCodec(agentKey).decode(seg, (short) length)) != null) {
							switch (frame.kind) {
								case 1: {
									AgentKeyFrame dp = (AgentKeyFrame) frame;
									startFlow(dp.flag, dp.token, dp.key);
									dispatchState(28);
									break;
								}
								case 3: {
									if (frame.kind == 3) {
										ControlFrame ref = (ControlFrame) frame;
										// Stored first so every reply frame sent for this packet
										// echoes the peer's sequence.
										peerSeq = ref.seq;
										switch (ref.command) {
											case 17:
												switch (ref.subtype) {
													case 80: {
														// Header frame: its timestamp becomes the checksum,
														// and event 29 answers with subtype 81.
														finishCurrent();
														packetCount++;
														HeaderFrame header = (HeaderFrame) ref;
														currentAttachment().checksum = header.timestamp;
														currentAttachment().remoteId = channel;
														if (currentAttachment().marker == 2) {
															startTimer();
														}
														dispatchState(29);
														continue;
													}
													case 82: {
														finishCurrent();
														packetCount++;
														// Size frame: sets the expected size, which
														// writeData needs to be non-zero before it accepts
														// data. Event 30 answers with 83.
														SizeFrame reply = (SizeFrame) ref;
														currentAttachment().size = reply.size;
														currentAttachment().checksum = reply.checksum;
														currentAttachment().remoteId = channel;
														dispatchState(30);
														if (currentAttachment().marker == 2) {
															startTimer();
														}
														continue;
													}
													case 84: {
														packetCount++;
														ChunkFrame progress = (ChunkFrame) ref;
														// Event 31 reports the running chunk count back. A
														// frame numbered 60 also triggers the extra
														// command-32 frame, using the next frameSeq.
														writeData(progress.data, false);
														dispatchState(31);
														// acknowledge every 30th chunk
														if (progress.number % 30L == 0L && progress.number != 0L) {
															byte[] ack = new PacketCodec(agentKey)
																	.encode(currentAttachment().ownUin, frameSeq, (short) 32, (short) 0,
																	(byte) 0, (byte) 0, (byte) 0, null, 0,
																	token, agentKey);
															sendBytes(frameSeq, ack);
															frameSeq++;
														}
														continue;
													}
													case 86:
														packetCount++;
														// Last chunk: written with flush set, so the state
														// becomes 31, then confirmed with subtype 86 and
														// payload 87. Marker 2 completes without cleanup.
														writeData(((LastChunkFrame) ref).data, true);
														flushAll();
														if (currentAttachment().marker != 2) {
															cleanup(false);
															continue;
														}
														complete();
														continue;
													default:
														continue;
												}
											default:
												break;
										}
									}
									break;
								}
								case 5: {
									// Status codes 1 and 2 both end the transfer without notifying
									// the peer.
									switch (((StatusFrame) frame).code) {
										case 1:
											cleanup(false);
											continue;
										case 2:
											cleanup(false);
											continue;
										default:
											continue;
									}
								}
								default:
									break;
							}
						}
					}
				}
				return;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void onError(int code, String msg, SocketClient client) {
		if (client.linkType == 1) {
			cleanup(false);
		}
	}

	/**
	 * Each frame sent takes the current frameSeq and then advances it, so sequence numbers stay
	 * unique.
	 */
	private void flushAll() {
		try {
			PacketCodec codec = new PacketCodec(agentKey);
			byte[] payload = new byte[1];
			payload[0] = 87;
			byte[] pkt = codec.encode(currentAttachment().ownUin, frameSeq, (short) 17, peerSeq, (byte) 86, (byte) 0, (byte) 0, payload, 1, token, agentKey);
			sendBytes(frameSeq, pkt);
			frameSeq++;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Ignores chunks while size is 0 or smaller than the chunk. For marker 2, a chunk over 10
	 * bytes with the JFIF signature at bytes 6..9 is not written or counted. Instead its first 623
	 * bytes are kept and written ahead of the next chunk when the sink is created. For example, a
	 * 700-byte chunk with the signature keeps bytes 0..622.
	 */
	private void writeData(byte[] data, boolean flush) {
		if (data == null) {
			return;
		}
		try {
			if (currentAttachment().size == 0L || currentAttachment().size < data.length) {
				return;
			}
			if (currentAttachment().marker != 2) {
				if (currentAttachment().buffer == null) {
					currentAttachment().buffer = new ByteSink(new ByteArrayOutputStream());
				}
				currentAttachment().buffer.stream.write(data);
				currentAttachment().chunkCount += 1L;
				currentAttachment().bytesWritten += data.length;
			} else {
				boolean isJfifHeader;
				if (currentAttachment().marker == 2) {
					if (data == null || data.length <= 10) {
						isJfifHeader = false;
					} else if (data[6] != 0) {
						byte[] prefix;
						ByteUtil.copyRange(prefix = new byte[4], 0, data, 6, 4);
						isJfifHeader = ByteUtil.sameBytes(prefix, jfifSignature, 4);
					} else {
						isJfifHeader = false;
					}
				} else {
					isJfifHeader = false;
				}
				if (isJfifHeader) {
					if (firstChunk == null) {
						firstChunk = new byte[623];
					}
					ByteUtil.copyRange(firstChunk, 0, data, 0, 623);
				} else {
					if (currentAttachment().buffer == null) {
						currentAttachment().buffer = new ByteSink(new ByteArrayOutputStream());
						if (firstChunk != null) {
							currentAttachment().buffer.stream.write(firstChunk);
						}
					}
					currentAttachment().buffer.stream.write(data);
					currentAttachment().chunkCount += 1L;
					currentAttachment().bytesWritten += data.length;
				}
			}
			// Only the last chunk sets state 31.
			if (!flush) {
				return;
			}
			changeState(31);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Every event is stored in stage before it is handled; onTick depends on this for event 25.
	 */
	private void dispatchState(int event) {
		this.stage = event;
		outer: switch (event) {
			case 21: {
				int kind = currentAttachment().marker;
				long ownUin = currentAttachment().ownUin;
				long remoteId = currentAttachment().remoteId;
				short nextId = this.manager.nextRecvIdValue();
				byte[] key;
				// Sends the empty IM only when the marker has a 16-byte key; otherwise nothing is
				// sent.
				if ((key = TransferManager.keyForType(kind)) != null && key.length == 16) {
					ImPacket packet;
					(packet = new ImPacket()).setRoute(ownUin, remoteId, (short) 55, nextId);
					byte[] payload = this.manager.buildEmptyIm(packet, key);
					this.hub.send(remoteId, (short) payload.length, payload, this);
					return;
				}
				break;
			}
			case 22: {
				clearBuffers();
				if (attachment != null) {
					// Only one transfer is held at a time: if another attachment is registered,
					// this one is refused with state 20.
					if (this.manager.attachmentCount() > 0) {
						changeState(20);
						pause();
						break;
					}
					Runtime runtime;
					(runtime = Runtime.getRuntime()).gc();
					// Free memory after a GC minus the expected size; for example, 300000 free and
					// 100000 expected gives 200000, which fails the 256000 test.
					long available = runtime.freeMemory() - currentAttachment().size;
					// Registered before the marker check, so refused offers are also added.
					this.manager.addAttachment(attachment);
					switch (currentAttachment().marker) {
						case 0:
							changeState(28);
							break outer;
						case 1:
							if (SessionHub.supportsLargeFiles()) {
								if (available >= 256000L && attachment.size <= 204800L) {
									changeState(28);
									break outer;
								}
								changeState(23);
								pause();
								break outer;
							}
							changeState(21);
							pause();
							break outer;
						case 2:
							break;
						case 3:
							if (SessionHub.supportsLargeFiles()) {
								if (available >= 256000L && attachment.size <= 204800L) {
									// Sizes from 51201 to 204800 leave the inner switch and reach
									// the changeState(28) after it, so they are accepted as well.
									if (currentAttachment().size <= 51200L) {
										changeState(28);
										break outer;
									}
									break;
								}
								changeState(23);
								pause();
								break outer;
							}
							changeState(21);
							pause();
							break outer;
						default:
							return;
					}
					changeState(28);
				}
				return;
			}
			case 23:
				finishCurrent();
				changeState(26);
				if (attachment != null) {
					this.manager.removeByChannel(attachment.channelId);
				}
				attachment = null;
				return;
			case 24:
				return;
			case 25:
				changeState(29);
				return;
			case 26:
				return;
			case 27:
				sendControl(endpoint, (short) 2000, currentAttachment().remoteId, agentKey);
				return;
			case 28:
				openChannel(currentAttachment().remoteId, currentAttachment().marker, peerHost, peerPort, token, agentKey, this.manager.nextRecvIdValue());
				return;
			// Subtype 81 reply carrying 1000 in the four bytes after the subtype byte.
			case 29: {
				PacketCodec codec = new PacketCodec(agentKey);
				byte[] payload = new byte[5];
				payload[0] = 81;
				ByteUtil.writeInt(payload, 1, 1000L);
				byte[] pkt = codec.encode(currentAttachment().ownUin, frameSeq, (short) 17, peerSeq, (byte) 81, (byte) 0, (byte) 0, payload, 5,
						token, agentKey);
				sendBytes(frameSeq, pkt);
				frameSeq++;
				return;
			}
			case 30: {
				PacketCodec codec = new PacketCodec(agentKey);
				byte[] payload = new byte[5];
				payload[0] = 83;
				ByteUtil.writeInt(payload, 1, 0L);
				byte[] pkt = codec.encode(currentAttachment().ownUin, frameSeq, (short) 17, peerSeq, (byte) 83, (byte) 0, (byte) 0, payload, 5,
						token, agentKey);
				sendBytes(frameSeq, pkt);
				frameSeq++;
				return;
			}
			// Reports how many chunks have been written so far; a signature chunk held back by
			// writeData is not counted.
			case 31: {
				PacketCodec codec = new PacketCodec(agentKey);
				byte[] payload = new byte[5];
				long chunks = currentAttachment().chunkCount;
				payload[0] = 85;
				ByteUtil.writeInt(payload, 1, chunks);
				byte[] pkt = codec.encode(currentAttachment().ownUin, frameSeq, (short) 17, peerSeq, (byte) 85, (byte) 0, (byte) 0, payload, 5,
						token, agentKey);
				sendBytes(frameSeq, pkt);
				frameSeq++;
				return;
			}
			case 32:
				changeState(31);
				return;
			case 34:
				changeState(23);
				cleanup(true);
				break;
			case 51:
				cleanup(true);
				return;
			default:
				break;
		}
	}

	/**
	 * Stops the timer and, if asked, sends a close before releasing all pending work and buffers.
	 * It then picks the final state: 27 after a cancel request, 26 for marker 2, and otherwise 26
	 * unless the state is already 31, 24 or 27.
	 */
	private void cleanup(boolean notifyPeer) {
		stopTimer();
		if (notifyPeer) {
			short nextId = manager.nextRecvIdValue();
			sendClose(currentAttachment().marker, currentAttachment().ownUin, currentAttachment().remoteId, nextId);
		}
		finishCurrent();
		cancelPending();
		flushQueue();
		releaseBuffers();
		if (cancelRequested) {
			cancelRequested = false;
			if (currentAttachment().marker == 2) {
				stopTimer();
				changeState(27);
				manager.removeByChannel(channel);
			} else {
				changeState(27);
			}
		} else if (currentAttachment().marker == 2) {
			stopTimer();
			changeState(26);
			if (waitingForResume) {
				waitingForResume = false;
				manager.removeByChannel(channel);
				attachment = null;
			} else {
				manager.removeByChannel(channel);
			}
		} else {
			if (attachment.stateCode != 31 && attachment.stateCode != 24 && attachment.stateCode != 27) {
				changeState(26);
			}
		}
		reset();
		complete();
	}

}
