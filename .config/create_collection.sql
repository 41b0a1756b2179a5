-- Tables d'une collection, créées par Collection.createTables.
-- {TABLE_NAME} : nom de la table des films de la collection (champ `table` de collections) ; il n'est
-- pas entre guillemets obliques, comme dans les requêtes du programme : un nom qui n'est pas un
-- identifiant SQL simple échoue dès la création
-- {ISRESTRICT} : "r_" pour une collection privée (tables r_acteurs, r_genres, r_realisateurs), vide sinon
-- Chaque instruction commence par "CREATE TABLE" en début de ligne ; les lignes sont mises bout à bout
-- sans saut de ligne, d'où l'indentation des lignes suivantes. Les lignes "--" sont ignorées.
-- L'ordre des tables (films, acteurs, genres, origines, realisateurs) est celui de Collection.names.
CREATE TABLE {TABLE_NAME} (
	`id_film` INT NOT NULL,
	`titre` VARCHAR(255) NOT NULL,
	`sous_titre` VARCHAR(255) NOT NULL DEFAULT '',
	`annee` INT NOT NULL DEFAULT 0,
	`resume` TEXT NOT NULL,
	`duree` INT NOT NULL DEFAULT 0,
	`cd` INT NOT NULL DEFAULT 1,
	PRIMARY KEY (`id_film`)
	) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE {TABLE_NAME}acteurs (
	`id_film` INT NOT NULL,
	`id_acteur` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_acteur`),
	KEY (`id_acteur`),
	FOREIGN KEY (`id_film`) REFERENCES {TABLE_NAME} (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_acteur`) REFERENCES `{ISRESTRICT}acteurs` (`id_acteur`)
	) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE {TABLE_NAME}genres (
	`id_film` INT NOT NULL,
	`id_genre` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_genre`),
	KEY (`id_genre`),
	FOREIGN KEY (`id_film`) REFERENCES {TABLE_NAME} (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_genre`) REFERENCES `{ISRESTRICT}genres` (`id_genre`)
	) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE {TABLE_NAME}origines (
	`id_film` INT NOT NULL,
	`id_origine` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_origine`),
	KEY (`id_origine`),
	FOREIGN KEY (`id_film`) REFERENCES {TABLE_NAME} (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_origine`) REFERENCES `origines` (`id_origine`)
	) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE {TABLE_NAME}realisateurs (
	`id_film` INT NOT NULL,
	`id_realisateur` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_realisateur`),
	KEY (`id_realisateur`),
	FOREIGN KEY (`id_film`) REFERENCES {TABLE_NAME} (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_realisateur`) REFERENCES `{ISRESTRICT}realisateurs` (`id_realisateur`)
	) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
